package app.swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import drag.ViewDragTracker;

import viewcompat.ViewAnimationCompat;

/**
 * Razón de ser: Ejecución asíncrona de la animación para trasladar el contenedor al final del
 *   arrastre.
 */

public final class SettleRunnable implements Runnable {

    public final SwipeDismissBehavior behavior;

    public final View view;

    private final boolean dismiss;

    public SettleRunnable(SwipeDismissBehavior behavior, View view, boolean isDismissed){
        this.behavior = behavior;
        this.view = view;
        this.dismiss = isDismissed;
    }

    /**
     * Each run advances the settle by one frame. It stops reposting once continueSettling returns
     * false or there is no tracker.
     */
    @Override
    public final void run() {
        ViewDragTracker dragHelper = behavior.a;
        // se vuelve a programar mientras el asentamiento no haya terminado
        if( dragHelper != null && dragHelper.continueSettling() ){
            ViewAnimationCompat.postOnAnimation(view, this);
        } else if( dismiss && behavior.getListener() != null ){
            behavior.getListener().onDismiss(view);
        }
    }
}
