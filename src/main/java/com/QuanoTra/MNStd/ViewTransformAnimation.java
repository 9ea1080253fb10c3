/*
 * Holds transform values for one view inside an Animation that the view itself runs. wrap hands
 * out a cached instance per view. Each transform setter captures the view's bounds before a change
 * and invalidates the parent over the old and new bounds. applyTransformation gives every drawn
 * frame the stored alpha and a matrix from applyMatrix. computeBounds builds its matrix the same
 * way, so what is drawn and what is invalidated come from one transform.
 */
package com.QuanoTra.MNStd;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Exposes alpha, rotation, scale and translation of a view through an Animation.
 */
public final class ViewTransformAnimation extends Animation {

   public static final boolean SDK_BELOW_11;
   /**
    * Weak keys let a view be collected while cached; each value reaches its view only through
    * viewRef, a WeakReference, so it never keeps its own key alive.
    */
   public static final WeakHashMap<View, ViewTransformAnimation> animationCache;

   static {
      animationCache = new WeakHashMap<View, ViewTransformAnimation>();
      SDK_BELOW_11 = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
   }

   public final Camera camera;
   public float alpha;
   public boolean hasPivot;
   public float pivotX;
   public float pivotY;
   public float rotation;
   public float rotationX;
   public float rotationY;
   public float scaleX;
   public float scaleY;
   public final RectF tempBounds;
   public final RectF tempBounds2;
   public final Matrix tempMatrix;
   public float translationX;
   public float translationY;
   public final WeakReference<View> viewRef;

   /**
    * Reuses the cached wrapper only while it is still the view's animation; otherwise a new one is
    * built, attaches itself and starts from identity values (alpha 1, scale 1, no rotation or
    * translation).
    */
   public static ViewTransformAnimation wrap(View view) {
      ViewTransformAnimation animation = animationCache.get(view);
      if (animation == null || animation != view.getAnimation()) {
         animation = new ViewTransformAnimation(view);
         animationCache.put(view, animation);
      }
      return animation;
   }

   /**
    * Zero duration with fill-after keeps this transformation applied after the animation ends, so
    * the stored values stay on screen.
    */
   public ViewTransformAnimation(View view) {
      this.camera = new Camera();
      this.alpha = 1.0F;
      this.scaleX = 1.0F;
      this.scaleY = 1.0F;
      this.tempBounds = new RectF();
      this.tempBounds2 = new RectF();
      this.tempMatrix = new Matrix();
      this.setDuration(0L);
      this.setFillAfter(true);
      view.setAnimation(this);
      this.viewRef = new WeakReference<View>(view);
   }

   @Override
   public void applyTransformation(float interpolatedTime, Transformation transformation) {
      View view = this.viewRef.get();
      if (view != null) {
         transformation.setAlpha(this.alpha);
         applyMatrix(transformation.getMatrix(), view);
      }
   }

   public float getRotation() {
      return this.rotation;
   }

   public float getRotationX() {
      return this.rotationX;
   }

   public float getRotationY() {
      return this.rotationY;
   }

   public float getScaleX() {
      return this.scaleX;
   }

   public float getScaleY() {
      return this.scaleY;
   }

   public float getTranslationX() {
      return this.translationX;
   }

   public float getTranslationY() {
      return this.translationY;
   }

   /**
    * Left edge plus translation: left 40 and translationX 10 give 50; returns 0 once the view is
    * collected.
    */
   public float getX() {
      View view = this.viewRef.get();
      if (view == null) {
         return 0.0F;
      }
      return ((float) view.getLeft()) + this.translationX;
   }

   public float getY() {
      View view = this.viewRef.get();
      if (view == null) {
         return 0.0F;
      }
      return ((float) view.getTop()) + this.translationY;
   }

   /**
    * Takes tempBounds, filled by refreshBounds, as the old area and recomputes the new one into
    * tempBounds2; floor and ceil round the union outward, so partly covered pixels redraw too.
    */
   public final void invalidateBounds() {
      View view = this.viewRef.get();
      if (view != null) {
         ViewParent parent = view.getParent();
         if (parent != null) {
            RectF tempBounds2 = this.tempBounds2;
            computeBounds(tempBounds2, view);
            tempBounds2.union(this.tempBounds);
            ((View) parent).invalidate((int) Math.floor(tempBounds2.left), (int) Math.floor(tempBounds2.top), (int) Math.ceil(tempBounds2.right), (int) Math.ceil(tempBounds2.bottom));
         }
      }
   }

   public final void refreshBounds() {
      View view = this.viewRef.get();
      if (view != null) {
         computeBounds(this.tempBounds, view);
      }
   }

   /**
    * Every transform setter follows this pattern: an equal value returns at once; otherwise the
    * bounds are captured before the field changes, so the invalidation covers both the old and new
    * positions.
    */
   public void setRotation(float degrees) {
      if (this.rotation != degrees) {
         refreshBounds();
         this.rotation = degrees;
         invalidateBounds();
      }
   }

   public void setRotationX(float degrees) {
      if (this.rotationX != degrees) {
         refreshBounds();
         this.rotationX = degrees;
         invalidateBounds();
      }
   }

   public void setRotationY(float degrees) {
      if (this.rotationY != degrees) {
         refreshBounds();
         this.rotationY = degrees;
         invalidateBounds();
      }
   }

   public void setScaleX(float scaleX) {
      if (this.scaleX != scaleX) {
         refreshBounds();
         this.scaleX = scaleX;
         invalidateBounds();
      }
   }

   public void setScaleY(float scaleY) {
      if (this.scaleY != scaleY) {
         refreshBounds();
         this.scaleY = scaleY;
         invalidateBounds();
      }
   }

   public void setTranslationX(float tx) {
      if (this.translationX != tx) {
         refreshBounds();
         this.translationX = tx;
         invalidateBounds();
      }
   }

   public void setTranslationY(float ty) {
      if (this.translationY != ty) {
         refreshBounds();
         this.translationY = ty;
         invalidateBounds();
      }
   }

   /**
    * With left 40, setX(50) sets translationX to 10; nothing happens once the view is collected.
    */
   public void setX(float x) {
      View view = this.viewRef.get();
      if (view != null) {
         // translation is relative
         setTranslationX(x-view.getLeft());
      }
   }

   public void setY(float y) {
      View view = this.viewRef.get();
      if (view != null) {
         // translation is relative
         setTranslationY(y-view.getTop());
      }
   }

   public float getAlpha() {
      return this.alpha;
   }

   /**
    * Alpha leaves the bounds unchanged, so only the view is invalidated rather than a region of
    * the parent.
    */
   public void setAlpha(float alpha) {
      if (this.alpha != alpha) {
         this.alpha = alpha;
         View view = this.viewRef.get();
         if (view != null) {
            view.invalidate();
         }
      }
   }

   /**
    * Maps the rectangle 0, 0, width, height through the view's transform, then offsets it by left
    * and top into parent coordinates; the swaps keep left not past right and top not past bottom.
    */
   public final void computeBounds(RectF outBounds, View view) {
      outBounds.set(0.0F, 0.0F, (float) view.getWidth(), (float) view.getHeight());
      Matrix matrix = this.tempMatrix;
      matrix.reset();
      applyMatrix(matrix, view);
      matrix.mapRect(outBounds);
      outBounds.offset((float) view.getLeft(), (float) view.getTop());
      if (outBounds.right < outBounds.left) {
         float f = outBounds.right;
         outBounds.right = outBounds.left;
         outBounds.left = f;
      }
      if (outBounds.bottom < outBounds.top) {
         float f = outBounds.bottom;
         outBounds.bottom = outBounds.top;
         outBounds.top = f;
      }
   }

   /**
    * Post-concatenates onto the given matrix in the order rotation about the pivot, scale,
    * translation; the pivot is pivotX/pivotY when hasPivot is set, and the view's center
    * otherwise.
    */
   public final void applyMatrix(Matrix matrix, View view) {
      float w = (float) view.getWidth();
      float h = (float) view.getHeight();
      float centerX = this.hasPivot ? this.pivotX : w / 2.0f;
      float centerY = this.hasPivot ? this.pivotY : h / 2.0f;
      float rotationX = this.rotationX;
      float rotationY = this.rotationY;
      float rotation = this.rotation;
      // The camera rotates about the origin, so preTranslate moves the pivot there first and
      // postTranslate moves it back.
      if (!(rotationX == 0.0F && rotationY == 0.0F && rotation == 0.0F)) {
         Camera camera = this.camera;
         camera.save();
         camera.rotateX(rotationX);
         camera.rotateY(rotationY);
         camera.rotateZ(-rotation);
         camera.getMatrix(matrix);
         camera.restore();
         matrix.preTranslate(-centerX, -centerY);
         matrix.postTranslate(centerX, centerY);
      }
      float scaleX = this.scaleX;
      float scaleY = this.scaleY;
      if (!(scaleX == 1.0F && scaleY == 1.0F)) {
         matrix.postScale(scaleX, scaleY);
         // Shifts the scaled result so the pivot stays fixed: with w 100, centerX 50 and scaleX 2,
         // the shift is -(50/100)*(200-100) = -50, so x 50 scales to 100 and returns to 50.
         matrix.postTranslate((-(centerX / w)) * ((scaleX * w) - w), (-(centerY / h)) * ((scaleY * h) - h));
      }
      // Translation is applied last, so it is in unscaled parent pixels and unaffected by rotation
      // or scale.
      matrix.postTranslate(this.translationX, this.translationY);
   }
}
