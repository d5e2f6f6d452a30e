/*
 * Builds a color filter for an ImageView from four factors, where 1.0 means no change for each.
 * apply() starts from the identity and folds in saturation, contrast, temperature and brightness
 * in that order. Each step is post-concatenated, so it acts on the output of the earlier steps.
 * The float array is a scratch buffer that every step rewrites, and both ColorMatrix fields are
 * reused on each call. When every factor is exactly 1.0, the view's filter is cleared instead of
 * set.
 */
package unnamed;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public final class ColorFilterMatrix {
    public final float[] matrix;
    public final ColorMatrix resultMatrix;
    public final ColorMatrix tempMatrix;
    public float brightness;
    public float saturation;
    public float contrast;
    public float temperature;
    public ColorFilterMatrix() {
        this.matrix = new float[20];
        this.resultMatrix = new ColorMatrix();
        this.tempMatrix = new ColorMatrix();
        this.brightness = 1.0f;
        this.saturation = 1.0f;
        this.contrast = 1.0f;
        this.temperature = 1.0f;
    }

    public final void apply(final ImageView imageView) {
        this.resultMatrix.reset();
        boolean b = false;
        float saturation;
        // Pulls each channel toward the pixel's luma: every output channel takes (1 - s) times
        // 0.2999R + 0.587G + 0.114B, plus s times its own channel. At s = 0 all three rows match
        // and the image turns gray; s above 1 pushes colors away from gray.
        if (this.saturation != 1.0f) {
            saturation = 1.0f - this.saturation;
            final float n = 0.2999f * saturation;
            final float n2 = 0.587f * saturation;
            final float n3 = saturation * 0.114f;
            final float[] matrix = this.matrix;
            matrix[0] = n + this.saturation;
            matrix[1] = n2;
            matrix[2] = n3;
            matrix[3] = 0.0f;
            matrix[4] = 0.0f;
            matrix[5] = n;
            matrix[6] = n2 + this.saturation;
            matrix[7] = n3;
            matrix[8] = 0.0f;
            matrix[9] = 0.0f;
            matrix[10] = n;
            matrix[11] = n2;
            matrix[12] = n3 + this.saturation;
            matrix[13] = 0.0f;
            matrix[14] = 0.0f;
            matrix[15] = 0.0f;
            matrix[16] = 0.0f;
            matrix[17] = 0.0f;
            matrix[18] = 1.0f;
            matrix[19] = 0.0f;
            this.resultMatrix.set(matrix);
            b = true;
        }
        if (this.contrast != 1.0f) {
            // Contrast only scales R, G and B about zero, with no offset, and alpha stays at 1.
            this.tempMatrix.setScale(this.contrast, this.contrast, this.contrast, 1.0f);
            this.resultMatrix.postConcat(this.tempMatrix);
            b = true;
        }
        if (this.temperature != 1.0f) {
            // Maps the factor to a scaled value of 5000 / t / 100, so t = 1 gives 50 and t = 2
            // gives 25. Zero or negative t is replaced by 0.01, which gives 5000.
            saturation = 5000.0f / ((this.temperature > 0.0f) ? this.temperature : 0.01f) / 100.0f;
            float n4;
            float minimumFloat;
            // Above 66, red and green follow power curves. At or below 66, red is fixed at 255 and
            // green follows a log curve. Blue uses >= 66 instead, so exactly 66 gives full blue
            // with the log-based green.
            if (saturation > 66.0f) {
                final double pow = Math.pow(saturation - 60.0f, -0.13320475816726685);
                n4 = 329.69873f * (float)pow;
                final double pow2 = Math.pow(saturation - 60.0f, 0.07551485300064087);
                minimumFloat = 288.12216f * (float)pow2;
            }
            else {
                n4 = 255.0f;
                minimumFloat = 99.4708f * (float)Math.log(saturation) - 161.11957f;
            }
            float n5;
            if (saturation >= 66.0f) {
                n5 = 255.0f;
            }
            else if (saturation <= 19.0f) {
                n5 = 0.0f;
            }
            else {
                n5 = 138.51773f * (float)Math.log(saturation - 10.0f) - 305.0448f;
            }
            // Each channel is clamped to 0..255 before it is divided by its reference.
            final float maximumFloat = Math.max(n4, 0.0f);
            final float minimumFloat2 = Math.min(255.0f, maximumFloat);
            final float maximumFloat2 = Math.max(minimumFloat, 0.0f);
            final float minimumFloat3 = Math.min(255.0f, maximumFloat2);
            final float maximumFloat3 = Math.max(n5, 0.0f);
            final float minimumFloat4 = Math.min(255.0f, maximumFloat3);
            // Reference channel values the result is normalized against
            final float referenceGreen = 99.4708f * (float)Math.log(50.0) - 161.11957f;
            final float referenceBlue = 138.51773f * (float)Math.log(40.0) - 305.0448f;
            // The references are the channel values at 50, the value that t = 1 produces, so every
            // ratio would be 1 there; red's reference is plain 255.
            final float minimumFloat5 = Math.min(255.0f, Math.max(255.0f, 0.0f));
            final float minimumFloat6 = Math.min(255.0f, Math.max(referenceGreen, 0.0f));
            final float minimumFloat7 = Math.min(255.0f, Math.max(referenceBlue, 0.0f));
            // Worked for t = 2 (scaled 25): red is 255/255 = 1, green is about 159.1/228.0 ≈ 0.70,
            // and blue is about 70.1/205.9 ≈ 0.34. A larger t therefore lowers green and blue.
            final float n10 = minimumFloat4 / minimumFloat7;
            final float[] matrix2 = this.matrix;
            matrix2[0] = minimumFloat2 / minimumFloat5;
            matrix2[1] = 0.0f;
            matrix2[2] = 0.0f;
            matrix2[3] = 0.0f;
            matrix2[4] = 0.0f;
            matrix2[5] = 0.0f;
            matrix2[6] = minimumFloat3 / minimumFloat6;
            matrix2[7] = 0.0f;
            matrix2[8] = 0.0f;
            matrix2[9] = 0.0f;
            matrix2[10] = 0.0f;
            matrix2[11] = 0.0f;
            matrix2[12] = n10;
            matrix2[13] = 0.0f;
            matrix2[14] = 0.0f;
            matrix2[15] = 0.0f;
            matrix2[16] = 0.0f;
            matrix2[17] = 0.0f;
            matrix2[18] = 1.0f;
            matrix2[19] = 0.0f;
            this.tempMatrix.set(matrix2);
            this.resultMatrix.postConcat(this.tempMatrix);
            b = true;
        }
        // Brightness scales R, G and B by the same factor and leaves alpha unchanged.
        if (this.brightness != 1.0f) {
            final float[] matrix3 = this.matrix;
            matrix3[0] = this.brightness;
            matrix3[1] = 0.0f;
            matrix3[2] = 0.0f;
            matrix3[3] = 0.0f;
            matrix3[4] = 0.0f;
            matrix3[5] = 0.0f;
            matrix3[6] = this.brightness;
            matrix3[7] = 0.0f;
            matrix3[8] = 0.0f;
            matrix3[9] = 0.0f;
            matrix3[10] = 0.0f;
            matrix3[11] = 0.0f;
            matrix3[12] = this.brightness;
            matrix3[13] = 0.0f;
            matrix3[14] = 0.0f;
            matrix3[15] = 0.0f;
            matrix3[16] = 0.0f;
            matrix3[17] = 0.0f;
            matrix3[18] = 1.0f;
            matrix3[19] = 0.0f;
            this.tempMatrix.set(matrix3);
            this.resultMatrix.postConcat(this.tempMatrix);
            b = true;
        }
        // Set by any step that ran, so the filter is only replaced when at least one factor
        // differs from 1.0.
        if (b) {
            imageView.setColorFilter(new ColorMatrixColorFilter(this.resultMatrix));
            return;
        }
        imageView.clearColorFilter();
    }

}
