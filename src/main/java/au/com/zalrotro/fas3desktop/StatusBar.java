package au.com.zalrotro.fas3desktop;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * The strip at the foot of a page that shows the last error, warning or success message.
 */
public class StatusBar extends HBox
{
    protected Label message = new Label();

    public StatusBar()
    {
        getChildren().add(message);
    }

    /**
     * A null message clears the strip.
     */
    public void setMessage(String text)
    {
        message.setText(text);
    }
}
