/*
 * Gives accessibility behaviour to two kinds of host, chosen by the type field. With type 0 the
 * host is cast to NestedScrollView: it reports itself as a ScrollView, offers scroll actions that
 * depend on its current position, and scrolls one padded page per action. With any other type,
 * actions and events go to the base class, and in node info the node is cut from its parent when
 * DrawerLayout.k(host) returns false.
 */
package app.scroll;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import app.accessibility.AccessibilityActionItem;
import app.accessibility.NodeInfoWrapper;
import app.accessibility.ScrollRecordHelper;
import app.view.AccessibilityDelegateBase;

/** Accessibility delegate for a NestedScrollView (type 0) or a DrawerLayout child (any other type). */
public final class ScrollAccessibilityDelegate extends AccessibilityDelegateBase
{
    public final int type; // 0: NestedScrollView, otherwise a DrawerLayout child

    public ScrollAccessibilityDelegate(int type)
    {
        super();
        this.type = type;
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle arguments)
    {
        switch (type)
        {
            case 0:
                // The base class gets the first try, and only an action it does not handle is
                // scrolled here. A page is the viewport height minus top and bottom padding. For
                // example, a visible height of 800, padding 20 and 30 and scrollY 100 give a
                // backward target of max(100 - 750, 0) = 0 and a forward target of min(850,
                // scrollRange). The method returns false when the view is disabled, for other
                // actions, or when the target equals the current scroll.
                if (!super.performAccessibilityAction(view, action, arguments))
                {
                    NestedScrollView nsv = (NestedScrollView) view;
                    if (!nsv.isEnabled())
                    {
                        return false;
                    }
                    int viewportHeight = nsv.getHeight();
                    Rect visibleRect = new Rect();
                    if (nsv.getMatrix().isIdentity() && nsv.getGlobalVisibleRect(visibleRect))
                    {
                        // The NestedScrollView is drawn 1:1 with the screen, use the height of the
                        // screen visible to the user.
                        viewportHeight = visibleRect.height();
                    }
                    int targetScrollY = nsv.getScrollY();
                    switch (action)
                    {
                        case android.R.id.accessibilityActionScrollUp:
                        case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                            int paddedViewportHeight = viewportHeight - nsv.getPaddingBottom() - nsv.getPaddingTop();
                            targetScrollY = Math.max(targetScrollY - paddedViewportHeight, 0);
                            if (targetScrollY == nsv.getScrollY())
                            {
                                return false;
                            }
                            break;
                        case android.R.id.accessibilityActionScrollDown:
                        case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                            paddedViewportHeight = viewportHeight - nsv.getPaddingBottom() - nsv.getPaddingTop();
                            targetScrollY = Math.min(targetScrollY + paddedViewportHeight,
                                    nsv.getScrollRange());
                            if (targetScrollY == nsv.getScrollY())
                            {
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }
                    nsv.w(targetScrollY);
                }
                // True both when the base class handled the action and when this code scrolled.
                return true;
            default:
                return super.performAccessibilityAction(view, action, arguments);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info)
    {
        // The inner delegate fills the real AccessibilityNodeInfo held by the wrapper, and the
        // wrapper then adds the class name, the scrollable flag and the actions on top of it.
        AccessibilityNodeInfo nodeInfo = info.wrapped;
        switch (type)
        {
            case 0:
                delegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
                NestedScrollView nsv = (NestedScrollView) host;
                info.setClassName(ScrollView.class.getName());
                if (nsv.isEnabled())
                {
                    final int scrollRange = nsv.getScrollRange();
                    // With a scroll range of 0 the node is not marked scrollable and gets no
                    // scroll actions.
                    if (scrollRange > 0)
                    {
                        info.setScrollable(true);
                        // Backward and up are offered only when the view is below the top; forward
                        // and down only while scrollY is under scrollRange.
                        if (nsv.getScrollY() > 0)
                        {
                            info.addAction(AccessibilityActionItem.SCROLL_BACKWARD);
                            info.addAction(AccessibilityActionItem.SCROLL_UP);
                        }
                        if (nsv.getScrollY() < scrollRange)
                        {
                            info.addAction(AccessibilityActionItem.SCROLL_FORWARD);
                            info.addAction(AccessibilityActionItem.SCROLL_DOWN);
                        }
                    }
                }
                break;
            default:
                delegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
                // When k returns false, both the wrapper's parentVirtualId and the node's real
                // parent are cleared, so the node reports no parent.
                if (!DrawerLayout.k(host))
                {
                    info.parentVirtualId = -1;
                    nodeInfo.setParent(null);
                }
                break;
        }
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
    {
        switch (type)
        {
            case 0:
                super.onInitializeAccessibilityEvent(host, event);
                NestedScrollView nsv = (NestedScrollView) host;
                event.setClassName(ScrollView.class.getName());
                boolean scrollable = nsv.getScrollRange() > 0;
                event.setScrollable(scrollable);
                event.setScrollX(nsv.getScrollX());
                event.setScrollY(nsv.getScrollY());
                // Max scroll X is reported as the current scrollX and max scroll Y as the scroll
                // range; scrollable is true only when that range is above 0.
                ScrollRecordHelper.setMaxScrollX(event, nsv.getScrollX());
                ScrollRecordHelper.setMaxScrollY(event, nsv.getScrollRange());
                break;
            default:
                super.onInitializeAccessibilityEvent(host, event);
                break;
        }
    }
}
