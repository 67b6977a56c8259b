/*
 * Plain holder for a colorant code with an integer factor and two float calibration values; it has
 * no loading or conversion logic, so callers set every field through its setters.
 */
package fusion.spectrum.com.model;

public class CalibrationModel {

      /**
       * Fields are package-private, so classes in this package can also read them directly.
       */
      String ColorantCode;
      int SFactor;
     float   calibrationFactor;
     float  calibrationRange;

    public float getCalibrationRange() {
        return calibrationRange;
    }

    public void setCalibrationRange(float calibrationRange) {
        this.calibrationRange = calibrationRange;
    }

    public String getColorantCode() {
        return ColorantCode;
    }

    public void setColorantCode(String colorantCode) {
        ColorantCode = colorantCode;
    }

    public float getCalibrationFactor() {
        return calibrationFactor;
    }

    public void setCalibrationFactor(float calibrationFactor) {
        this.calibrationFactor = calibrationFactor;
    }

    public int getSFactor() {
        return SFactor;
    }

    public void setSFactor(int SFactor) {
        this.SFactor = SFactor;
    }



}
