/*
 * Draws one stroked shape whose stroke color comes from an animation. The constructor passes the
 * stroke's settings to BaseStrokeContent, adds the color animation to the layer, and listens for
 * its updates. draw sets the paint color from that animation and applies an optional color filter
 * before the base class draws. addValueCallback lets callers override the color or add a color
 * filter at runtime.
 */
package app.answer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.model.content.ShapeStroke;

public class ShapeStrokeContent extends BaseStrokeContent {
  private final boolean hidden;
  private final String name;
  private final KeyframeAnimation<Integer, Integer> colorAnimation;
  private final BaseLayer layer;
  /**
   * Null until a color filter callback is given, and set back to null when a null callback
   * replaces it.
   */
  @androidx.annotation.Nullable private KeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

  public ShapeStrokeContent(AnimatedDrawable lottieDrawable, BaseLayer layer, ShapeStroke stroke) {
    super(
            lottieDrawable,
            layer,
            stroke.g().toPaintCap(),
            stroke.h().toPaintJoin(),
            stroke.i(),
            stroke.c(),
            stroke.d(),
            stroke.e(),
            stroke.f());

    this.layer = layer;
    name = stroke.a();
    hidden = stroke.j();

    colorAnimation = stroke.b().a();
    colorAnimation.addUpdateListener(this);
    layer.addAnimation(colorAnimation);
  }

  @Override public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // A hidden stroke skips drawing entirely, including the base class's drawing.
    if (hidden) {
      return;
    }
    // The cast requires the color animation built in the constructor to be a
    // ColorKeyframeAnimation.
    paint.setColor(((ColorKeyframeAnimation) colorAnimation).getIntValue());

    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getValue());
    }

    super.draw(canvas, parentMatrix, parentAlpha);
  }

  @Override public String getName() {
    return name;
  }

  @Override
  public <T> void addValueCallback(T property, @androidx.annotation.Nullable PropertyValueCallback<T> callback) {
    // The base class handles its own properties first. Color and color filter are then handled
    // here.
    super.addValueCallback(property, callback);
    if (property == AnimationProperty.COLOR) {
      colorAnimation.setValueCallback((PropertyValueCallback<Integer>) callback);
    } else if (property == AnimationProperty.COLOR_FILTER) {
      // The old filter animation is removed from the layer before it is replaced, so the layer no
      // longer updates it.
      if (colorFilterAnimation != null) {
        layer.removeAnimation(colorFilterAnimation);
      }

      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        // The new animation is added to the layer and listened to, as the color animation is in
        // the constructor.
        colorFilterAnimation = new ValueCallbackAnimation((PropertyValueCallback<ColorFilter>)callback);
        colorFilterAnimation.addUpdateListener(this);
        layer.addAnimation(colorFilterAnimation);
      }
    }
  }
}
