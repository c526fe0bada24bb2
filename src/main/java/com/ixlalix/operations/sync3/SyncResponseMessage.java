/*
 * Holds one server message from a sync response with its severity and monitoring details. Only
 * severity has a getter, and toString renders the message for SyncResult's summary.
 */
package com.ixlalix.operations.sync3;

public class SyncResponseMessage {
    private Severity severity;
    private String text;
    private String monitoringObject;
    private String monitoringOperation;
    private Long monitoringTimestamp;
    private String technicalDetails;

    public SyncResponseMessage(Severity severity, String text, String monitoringObject, String monitoringOperation, Long monitoringTimestamp, String technicalDetails) {
        this.severity = severity;
        this.text = text;
        this.monitoringObject = monitoringObject;
        this.monitoringOperation = monitoringOperation;
        this.monitoringTimestamp = monitoringTimestamp;
        this.technicalDetails = technicalDetails;
    }

    public Severity getSeverity() {
        return this.severity;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SyncResponseMessage [text=");
        builder.append(text);
        if (severity != null) {
            if (severity == Severity.INFO) {
                builder.append(", severity=Info");
            } else if (severity == Severity.ERROR) {
                builder.append(", severity=Error");
            }
        }
        builder.append(", monitoringObject=");
        builder.append(monitoringObject);
        builder.append(", monitoringOperation=");
        builder.append(monitoringOperation);
        builder.append(", monitoringTimestamp=");
        builder.append(monitoringTimestamp);
        builder.append(", technicalDetails=");
        builder.append(technicalDetails);
        builder.append("]");

        return builder.toString();
    }
}
