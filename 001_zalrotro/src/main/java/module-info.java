/**
 * Declares the desktop application module: it reads the zalrotro transaction and widget libraries,
 * the yearly ZalrotroTR modules, JavaFX, XML, crypto, mail, HTTP, JSON and CSV libraries, and
 * exports both of its packages.
 */
module au.com.zalrotro.fas3desktop {
    requires au.com.zalrotro.trn;
    requires java.prefs;
    requires java.desktop;
    requires java.xml;
    requires java.xml.crypto;
    requires java.net.http;
    requires org.bouncycastle.mail;
    requires org.bouncycastle.pg;
    requires org.bouncycastle.pkix;
    requires org.apache.httpcomponents.httpclient;
    requires org.apache.commons.codec;
    requires commons.logging;
    requires au.com.zalrotro.widget;
    requires ZalrotroTR2018;
    requires ZalrotroTR2019;
    requires ZalrotroTR2020;
    requires ZalrotroTR2021;
    requires org.bouncycastle.provider;
    requires org.apache.fontbox;
    requires javafx.base;
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.graphics;
    requires java.activation;
    requires java.mail;
    requires ZalrotroTR2022;
    requires javax.json;
    requires opencsv;
    requires org.apache.commons.lang3;

    // Opening a package lets FXMLLoader reach private @FXML fields and handlers in its controllers
    // by reflection; exporting alone would make FXML loading fail at runtime.
    opens au.com.zalrotro.fas3desktop to javafx.fxml;
    exports au.com.zalrotro.fas3desktop;
    exports au.com.zalrotro.fas3desktop.hosted;
    opens au.com.zalrotro.fas3desktop.hosted to javafx.fxml;
}
