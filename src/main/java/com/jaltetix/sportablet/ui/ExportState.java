/*
 * Steps of the share dialog; export buttons start work only from Ready or Completed.
 */
package com.jaltetix.sportablet.ui;

enum ExportState
{
    Ready,
    NeedParams,
    Exporting,
    Completed,
    Error,
    CantExport
}
