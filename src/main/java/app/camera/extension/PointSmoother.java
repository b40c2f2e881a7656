/*
 * Moves a tracked point toward each new target with an adaptive weight carried between calls in
 * the residual fields, then limits each move to 10 units.
 */
package app.camera.extension;

import android.graphics.PointF;

public final class PointSmoother {
  public float currentX;
  public float currentY;
  public float residualX;
  public float residualY;

  public final void smoothTo(float targetX, float targetY) {
    float weightBaseX = this.residualX + 0.001F;
    float weightBaseY = this.residualY + 0.001F;
    // From a zero residual, the weight is 0.001 / 0.101, about 0.0099.
    float weightX = weightBaseX / (weightBaseX + 0.1F);
    float weightY = weightBaseY / (0.1F + weightBaseY);
    float previousX = this.currentX;
    float smoothedX = app.common.ExpressionHelpersKt.scaleAndOffset(targetX, previousX, weightX, previousX);
    float previousY = this.currentY;
    float smoothedY = app.common.ExpressionHelpersKt.scaleAndOffset(targetY, previousY, weightY, previousY);
    // Repeated calls drive the residual toward about 0.0095, so the weight settles near 0.095.
    this.residualX = ((float)1 - weightX) * weightBaseX;
    this.residualY = ((float)1 - weightY) * weightBaseY;
    float deltaX = smoothedX - previousX;
    float deltaY = smoothedY - previousY;
    float distance = (float)Math.hypot(deltaX, deltaY);
    // a single step moves at most 10 units
    if(distance > 10.0F && distance > 0.0F) {
      // Example: a delta of (30, 40) has distance 50, so the point moves by (6, 8).
      this.currentX += deltaX / distance * 10.0F;
      this.currentY += deltaY / distance * 10.0F;
    } else {
      this.currentX = smoothedX;
      this.currentY = smoothedY;
    }

    new PointF(this.currentX, this.currentY);
  }
}
