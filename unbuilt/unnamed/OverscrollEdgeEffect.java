/*
 * An EdgeEffect that stores the context's screen density at construction and sets pullDistance to
 * zero before each absorb, pull or release is handed to the platform implementation.
 */
package unnamed;

import android.content.Context;
import android.widget.EdgeEffect;

public final class OverscrollEdgeEffect extends EdgeEffect {

   public final float density;
   public float pullDistance;


   public OverscrollEdgeEffect(Context context) {
      super(context);
      // Density is read once here, so later density changes in the context are not reflected.
      this.density = 1.0F * ObjectsUtil.densityOf(context).density;
   }

   @Override
   public void onAbsorb(int velocity) {
      this.pullDistance = 0.0F;
      super.onAbsorb(velocity);
   }

   @Override
   public void onPull(float deltaDistance) {
      this.pullDistance = 0.0F;
      super.onPull(deltaDistance);
   }

   @Override
   public void onPull(float deltaDistance, float displacement) {
      this.pullDistance = 0.0F;
      super.onPull(deltaDistance, displacement);
   }

   @Override
   public void onRelease() {
      this.pullDistance = 0.0F;
      super.onRelease();
   }
}
