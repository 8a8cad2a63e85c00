/*
 * Shows an error message: the view inflates a layout and copies the string stored under argument
 * key "e" into its text view, so whoever creates this fragment must set arguments holding that key
 * before it is shown.
 */
package com.soldevex.newdodol.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldevex.newdodol.R;

public class ErrFragment extends Fragment {
    private View view;
    private TextView tv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_err,container,false);
        tv=(TextView)view.findViewById(R.id.eTv);
        if(tv!=null) {
            tv.setText(getArguments().getString("e"));
}
        return view;
    }
}
