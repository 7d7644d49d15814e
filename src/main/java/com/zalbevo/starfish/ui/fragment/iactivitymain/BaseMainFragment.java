/*
 * Makes sure that any host activity this fragment attaches to implements BottomNavigationControl,
 * and keeps it as the control that subclasses reach through getControl() between onAttach and
 * onDetach.
 */
package com.zalbevo.starfish.ui.fragment.iactivitymain;

import android.content.Context;
import androidx.fragment.app.Fragment;

import navigation.BottomNavigationControl;

public class BaseMainFragment extends Fragment{
    private BottomNavigationControl control;
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Failing fast here keeps getControl() from ever returning a control of the wrong type
        // while the fragment is attached.
        if(context instanceof BottomNavigationControl){
            control=(BottomNavigationControl)context;
        }
        else{
            throw new RuntimeException("Need BottomNavigationControl");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, getControl() returns null.
        control=null;
    }
    protected BottomNavigationControl getControl(){
        return control;
    }
}
