/*
 * Holds one cache entry: a date range, a reference to a ZalrotroTrnXBRL and a set of identifiers.
 * The nine constructor values have getters only, so they stay as given unless a subclass or
 * same-package code writes the protected fields. The update, home office, batch and activity
 * statement values are filled in afterwards through their setters.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.trn.ZalrotroTrnXBRL;

import java.time.LocalDate;

/**
 * simple class to hold properties for cache
 */
public class CachedData {

    /**
     * The fields are protected rather than private, so subclasses and classes in this package can
     * change them directly without going through the setters.
     */
    protected LocalDate fromDate;
    protected LocalDate toDate;
    /**
     * Only the reference is stored. Changes made to that object are seen through getZalrotroTrnXBRL.
     */
    protected ZalrotroTrnXBRL zalrotroTrnXBRL;
    protected String transactionNumber;
    protected String accountIdentifier;
    protected String provisionIdentifier;
    protected String counterpartyIdentifier;
    protected String divisionIdentifier;
    protected String jobIdentifier;
    /**
     * Starts at 0 because the constructor never sets it; it changes only through
     * setUpdateIdentifier or a direct field write.
     */
    protected int updateIdentifier = 0;
    /**
     * This field, batchIdentifier and activityStatementNumber stay null until their setters are
     * called, so readers must allow for null.
     */
    protected String homeOfficeIdentifier;
    protected String batchIdentifier;
    protected String activityStatementNumber;

    /**
     * Each argument is stored as given, with no null or empty checks, so a getter can return null
     * for any of these values.
     */
    public CachedData(LocalDate fromDate,LocalDate toDate,ZalrotroTrnXBRL zalrotroTrnXBRL,String transactionNumber,String accountIdentifier,
                      String provisionIdentifier,String counterpartyIdentifier,String divisionIdentifier,String jobIdentifier) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.zalrotroTrnXBRL = zalrotroTrnXBRL;
        this.transactionNumber = transactionNumber;
        this.accountIdentifier = accountIdentifier;
        this.provisionIdentifier = provisionIdentifier;
        this.counterpartyIdentifier = counterpartyIdentifier;
        this.divisionIdentifier = divisionIdentifier;
        this.jobIdentifier = jobIdentifier;
    }

    public LocalDate getFromDate() {
        return this.fromDate;
    }

    public LocalDate getToDate() {
        return this.toDate;
    }

    public ZalrotroTrnXBRL getZalrotroTrnXBRL() {
        return this.zalrotroTrnXBRL;
    }

    public String getTransactionNumber() {
        return this.transactionNumber;
    }

    public String getAccountIdentifier() {
        return this.accountIdentifier;
    }

    public String getProvisionIdentifier() {
        return this.provisionIdentifier;
    }

    public String getCounterpartyIdentifier() {
        return this.counterpartyIdentifier;
    }

    public String getDivisionIdentifier() {
        return this.divisionIdentifier;
    }

    public String getJobIdentifier() {
        return this.jobIdentifier;
    }

    /**
     * Each call replaces the earlier value; nothing here checks or limits the number passed in.
     */
    public void setUpdateIdentifier(int updateIdentifier) {
        this.updateIdentifier = updateIdentifier;
    }

    public int getUpdateIdentifier() {
        return this.updateIdentifier;
    }


    public void setHomeOfficeIdentifier(String homeOfficeIdentifier) {
        this.homeOfficeIdentifier = homeOfficeIdentifier;
    }

    public String getHomeOfficeIdentifier() {
        return this.homeOfficeIdentifier;
    }

    public void setBatchIdentifier(String batchIdentifier) {
        this.batchIdentifier = batchIdentifier;
    }
    public String getBatchIdentifier(){
        return this.batchIdentifier;
    }

    public void setActivityStatementNumber(String activityStatementNumber) {
        this.activityStatementNumber = activityStatementNumber;
    }

    public String getActivityStatementNumber() {
        return this.activityStatementNumber;
    }
}
