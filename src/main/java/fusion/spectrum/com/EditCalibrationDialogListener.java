/*
 * Dialog button listener that keeps a reference to an EditCalibrationActivity and does nothing
 * when clicked.
 */
package fusion.spectrum.com;

import android.content.DialogInterface;

class EditCalibrationDialogListener implements DialogInterface.OnClickListener {
    final EditCalibrationActivity activity;

    EditCalibrationDialogListener(EditCalibrationActivity act) {
        activity = act;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

    }


}
