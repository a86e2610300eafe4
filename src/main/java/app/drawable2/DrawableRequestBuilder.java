/*
 * Glide transition options for Drawable loads that default to a cross-fade. create calls
 * withDefaultTransition, which passes a default DrawableCrossFadeFactory.Builder to
 * withTransitionFactory. That method builds the factory and hands it to withOptions, which
 * registers it through transition().
 */
package app.drawable2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public final class DrawableRequestBuilder extends TransitionOptions<DrawableRequestBuilder, Drawable>
{
    public static DrawableRequestBuilder create() {
        return new DrawableRequestBuilder().withDefaultTransition();
    }
    public DrawableRequestBuilder withOptions(final DrawableCrossFadeFactory options) {
        return this.transition(options);
    }

    public DrawableRequestBuilder withDefaultTransition() {
        return this.withTransitionFactory(new DrawableCrossFadeFactory.Builder());
    }


    public DrawableRequestBuilder withTransitionFactory(final DrawableCrossFadeFactory.Builder factory) {
        return this.withOptions(factory.build());
    }
}
