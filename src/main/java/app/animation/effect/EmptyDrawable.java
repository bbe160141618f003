/*
 * A TextBitmapBuilder subclass that adds no fields or behaviour of its own.
 */
package app.animation.effect;

import app.anim.TextBitmapBuilder;

public class EmptyDrawable extends TextBitmapBuilder {
}
