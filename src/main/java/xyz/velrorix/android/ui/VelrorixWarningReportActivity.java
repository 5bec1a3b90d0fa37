/*
 * An activity that adds nothing beyond what VelroRixBaseActivity provides.
 */
package xyz.velrorix.android.ui;

public class VelrorixWarningReportActivity extends VelroRixBaseActivity {

}
