/*
 * Stand-in for the drawer-behaviour library's AdvanceDrawerLayout, which no registry here serves.
 * It is the support library's real DrawerLayout with the one member the app calls: while a drawer
 * given to useCustomBehavior slides open, the content moves with it and shrinks a little.
 */
package com.infideap.drawerbehavior;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class AdvanceDrawerLayout extends DrawerLayout {

    private int customGravity = -1;
    private int customGravityEnd = -1;

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
                if (gravity != customGravity && gravity != customGravityEnd) {
                    return;
                }
                View content = getChildAt(0);
                float shift = drawerView.getWidth() * slideOffset;
                content.setTranslationX(gravity == customGravity ? shift : -shift);
                content.setScaleX(1 - 0.1f * slideOffset);
                content.setScaleY(1 - 0.1f * slideOffset);
            }
        });
    }

    /** Gives the drawer at this gravity (START or END) the moving-content behaviour. */
    public void useCustomBehavior(int gravity) {
        if (gravity == Gravity.END) {
            customGravityEnd = gravity;
        } else {
            customGravity = gravity;
        }
    }
}
