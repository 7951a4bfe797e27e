/*
 * Keeps one eagerly created shared instance that loads three typefaces from the app's assets and
 * hands them out, and applies a typeface to a whole view tree. init must run before the getters,
 * which return null until then, and calling init again loads the fonts again.
 */
package com.soltanor.atingtalk2.utils;

import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypeFaceUtils
{
    private static TypeFaceUtils tfu = new TypeFaceUtils();
    
    private Typeface segoeui;
    
    private Typeface segoeuil;
    
    private Typeface balham;
    
    public static TypeFaceUtils getInstance(){
        return tfu;
    }
    
    private TypeFaceUtils(){
        
    }
    
    public void init(Application context){
        segoeui = Typeface.createFromAsset(context.getAssets(),"fonts/segoeui.ttf");
        segoeuil = Typeface.createFromAsset(context.getAssets(), "fonts/segoeuil.ttf");
        balham = Typeface.createFromAsset(context.getAssets(), "balham.otf");
    }

    public void deepChangeTypeface(View view, Typeface typeface)
    {
        // Recurses depth first through ViewGroups and sets the typeface on every TextView reached,
        // TextView subclasses included; other views and null are skipped.
        if (view != null)
        {
            if (view instanceof TextView)
            {
                ((TextView) view).setTypeface(typeface);
            }
            else if (view instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++)
                {
                    View _view = vg.getChildAt(i);
                    deepChangeTypeface(_view, typeface);
                }
            }
        }
    }

    public Typeface getSegoeuil()
    {
        return segoeuil;
    }

    public Typeface getSegoeui()
    {
        return segoeui;
    }

    public Typeface getBalham() {
        return balham;
    }
}
