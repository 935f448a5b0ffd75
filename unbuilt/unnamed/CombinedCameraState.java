/*
 * Immutable pair of a camera status and an optional error, with equality, hashing and text all
 * built from both fields.
 */
package unnamed;

public final class CombinedCameraState {
   public final CameraStatus state;
   public final CameraError error;

   public CombinedCameraState(CameraStatus state) {
      this.state = state;
      // Status-only form: error stays null.
      this.error = null;
   }

   @Override
   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof CombinedCameraState)) {
         return false;
      } else {
         CombinedCameraState that = (CombinedCameraState)other;
         // State is compared by identity, while errors are compared through ObjectsUtil.areEqual.
         return this.state != that.state?false:ObjectsUtil.areEqual((Object)this.error, (Object)that.error);
      }
   }

   @Override
   public int hashCode() {
      int result = this.state.hashCode();
      CameraError error = this.error;
      int errorHash;
      // A null error contributes 0, so a status whose hashCode is 7 with no error hashes to 7 * 31
      // = 217.
      if(error == null) {
         errorHash = 0;
      } else {
         errorHash = error.hashCode();
      }

      result = result * 31 + errorHash;
      return result;
   }

   @Override
   public String toString() {
      return "CombinedCameraState(state=" + this.state + ", error=" + this.error + ')';
   }

   public CombinedCameraState(CameraStatus state, CameraError error) {
      this.state = state;
      this.error = error;
   }
}
