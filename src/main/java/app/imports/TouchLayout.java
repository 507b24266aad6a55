/*
 * A FrameLayout that passes raw touch events to a sketch editor's current tool before normal
 * dispatch. A press goes to the tap listener, a release to the untap listener and a move to the
 * drag listener. Each listener is cast to SketchEditor, so only a SketchEditor may be registered.
 * After a release or a move the map fragment is refreshed. Every event then reaches the children
 * through super.dispatchTouchEvent, including events that no listener handles.
 */
package app.imports;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.map.edit.SketchToolBase;
import app.mapedit.SketchEditor;
import es.vellanor.ita.crtdrd.client.ui.CrtdrdMapFragment;

public final class TouchLayout extends FrameLayout
{

    /**
     * Typed by interface but cast to SketchEditor in dispatchTouchEvent; while a listener is null,
     * its event type is ignored here.
     */
    public UntapListener untapListener;
    public TapListener tapListener;
    public DragListener dragListener;

    public TouchLayout(Activity context)
    {
        super(context);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only DOWN, UP and MOVE are handled; any other action, such as CANCEL, bypasses the
        // tools.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) //queda pulsado
        {
            if (tapListener != null)
            {
                SketchEditor editor = (SketchEditor) tapListener;
                SketchEditor.LOG.info("OnTap");
                // The tools take the press in onTouchMove and the drag in onTouchStart.
                SketchToolBase tool = editor.currentTool;
                if (tool != null)
                    tool.onTouchMove(editor.sketchManager, ev);
            }
            
        } else //se libera el pulsador o orden de repintar
            if (ev.getAction() == MotionEvent.ACTION_UP)
            {
                if (untapListener != null)
                {
                    SketchEditor editor = (SketchEditor) untapListener;
                    SketchToolBase tool = editor.currentTool;
                    if (tool != null)
                        tool.onTouchEnd(editor.sketchManager, ev);
                    // The refresh comes after the tool has run, so the map redraws with the tool's
                    // changes; if mapFragment is missing, the redraw is skipped.
                    CrtdrdMapFragment overlay = editor.mapFragment;
                    if (overlay != null)
                        overlay.refresh();
                }
            } else
                if (ev.getAction() == MotionEvent.ACTION_MOVE)
                {
                    if (dragListener != null)
                    {
                        SketchEditor editor = (SketchEditor) dragListener;
                        SketchToolBase tool = editor.currentTool;
                        if (tool != null)
                            tool.onTouchStart(editor.sketchManager, ev);
                        CrtdrdMapFragment overlay = editor.mapFragment;
                        if (overlay != null)
                            overlay.refresh();
                    }
                    
                }
        // The children's dispatch result is returned, so this layout never consumes an event on
        // its own.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDragListener(DragListener dragListener1)
    {
        dragListener = dragListener1;
    }

    public void setOnTapListener(TapListener tapListener1)
    {
        tapListener = tapListener1;
    }

    public void setOnUntapListener(UntapListener untapListener1)
    {
        untapListener = untapListener1;
    }
    
}
