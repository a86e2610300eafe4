/*
 * Draws a filled rounded rectangle in one colour and reports the same rounded shape as its
 * outline. Bounds changes arrive through onBoundsChange, which copies the new rect into a float
 * rect that draw uses and an int rect that getOutline uses, so the painted shape and the outline
 * match.
 */
package com.ellaren.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {
   private float radius;
   private final RectF boundsF;
   private final Rect bounds;
   private boolean pending = false;
   private boolean active = true;
   private final Paint paint;

   public RoundRectDrawable(int color, float radius) {
      this.radius = radius;
      paint = new Paint(5);
      paint.setColor(color);
      this.boundsF = new RectF();
      this.bounds = new Rect();
   }

   private void updateBounds(Rect bounds) {
      // A null argument falls back to the drawable's current bounds, so both copies are always
      // filled from a real rect.
      if(bounds == null) {
         bounds = this.getBounds();
      }
      this.boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
      this.bounds.set(bounds);
   }

   @Override
   public void draw(Canvas canvas) {
      canvas.drawRoundRect(this.boundsF, this.radius, this.radius, paint);
   }

   @Override
   public void setAlpha(int alpha) {
   }

   @Override
   public void setColorFilter(ColorFilter cf) {
   }

   @Override
   public int getOpacity() {
      // The corners outside the rounded shape are left unpainted, so the drawable can never be
      // reported as opaque.
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public void getOutline(Outline outline) {
      // Uses the same bounds and radius that draw uses, so shadows and clipping follow the painted
      // shape.
      outline.setRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radius);
   }

   @Override
   protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      // Copies the new bounds here so the next draw and outline request already see them.
      this.updateBounds(bounds);
   }
}
