package com.jaltetix.sportablet.course.workflow;

/**
 * Checked exception whose message UsbSession reports to the listener, prefixed with "Error: ".
 */
public final class WorkflowException extends Exception {
    public WorkflowException(String message) {
        super(message);
    }
}
