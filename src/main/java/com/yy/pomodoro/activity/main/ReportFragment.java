/*
 * Hosts the report screen, where two buttons swap a plant report and a persist report into the
 * fl_report container. The plant report is placed there when the view is created. Each button
 * click commits a new fragment instance that replaces whatever the container held. The selected
 * button gets white text on the common text color, and the other gets the reverse. The header
 * image opens or closes the sliding menu through toggleMenu.
 */
package com.yy.pomodoro.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.yy.pomodoro.R;

public class ReportFragment extends SlidingContentFragment {
    private View rootView;

    private Button btnPlantReport;
    private Button btnPersistReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_report, container, false);
        
        // Goes through the activity's fragment manager, so the report placed in fl_report belongs
        // to the activity rather than to this fragment.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ReportPlantFragment rpf = new ReportPlantFragment();
        ft.replace(R.id.fl_report, rpf, "");
        ft.commit();
        
        ImageView ivHeadButton = (ImageView) rootView.findViewById(R.id.sliding_view);
        ivHeadButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });
        btnPlantReport = (Button) rootView.findViewById(R.id.btn_plant_report);
        btnPersistReport = (Button) rootView.findViewById(R.id.btn_persist_report);
        btnPlantReport.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showPlantReport();
            }
        });
        btnPersistReport.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showPersistReport();
            }
        });
        return rootView;
    }

    /**
     * Replaces the content with a new plant report, then swaps the two buttons' colors to mark it
     * as selected.
     */
    public void showPlantReport(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ReportPlantFragment rpf = new ReportPlantFragment();
        ft.replace(R.id.fl_report, rpf, "");
        ft.commit();
        
        btnPlantReport.setTextColor(getResources().getColor(R.color.white));
        btnPlantReport.setBackgroundColor(getResources().getColor(R.color.common_text_color));
        btnPersistReport.setTextColor(getResources().getColor(R.color.common_text_color));
        btnPersistReport.setBackgroundColor(getResources().getColor(R.color.white));
    }
    
    /**
     * Mirrors showPlantReport for the persist report: the same color swap with the buttons' roles
     * reversed.
     */
    public void showPersistReport(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ReportPersistFragment rpf = new ReportPersistFragment();
        ft.replace(R.id.fl_report, rpf, "");
        ft.commit();
        btnPersistReport.setTextColor(getResources().getColor(R.color.white));
        btnPersistReport.setBackgroundColor(getResources().getColor(R.color.common_text_color));
        btnPlantReport.setTextColor(getResources().getColor(R.color.common_text_color));
        btnPlantReport.setBackgroundColor(getResources().getColor(R.color.white));
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
}
