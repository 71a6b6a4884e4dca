/*
 * Hosts two ranking tabs in R.id.fl_report through this fragment's child fragment manager. It
 * starts on the plant ranking, and the two buttons swap between a new RankingPlantFragment and a
 * new RankingPersistFragment. Each switch also swaps the buttons' text and background colors, and
 * tapping the sliding view toggles the side menu.
 */
package com.yy.pomodoro.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yy.pomodoro.R;

public class RankingFragment extends SlidingContentFragment{

	private View rootView;
	private Button plantReportButton,persistReportButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_report, container, false);

		// Uses this fragment's child fragment manager. Every tab switch puts a fresh instance in
		// place of whatever R.id.fl_report holds, always with the tag "".
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The initial tab is installed without touching button colors, so the starting highlight
		// comes from the layout.
		Fragment f = new RankingPlantFragment();
		transaction.replace(R.id.fl_report, f,"");
		transaction.commit();

		plantReportButton = (Button) rootView.findViewById(R.id.btn_plant_report);
		persistReportButton = (Button) rootView.findViewById(R.id.btn_persist_report);

		plantReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlantRanking();
			}
		});

		persistReportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPersistRanking();
			}
		});

		// A tap on the sliding view opens or closes the side menu.
		rootView.findViewById(R.id.sliding_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});

		return rootView;
	}

	/**
	 * The selected button gets white text on common_text_color, and the other gets the inverse.
	 * showPersistRanking mirrors this, so exactly one button looks selected after either call.
	 */
	public void showPlantRanking() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = new RankingPlantFragment();
		transaction.replace(R.id.fl_report, f,"");
		transaction.commit();
		plantReportButton.setTextColor(getResources().getColor(R.color.white));
		plantReportButton.setBackgroundColor(getResources().getColor(R.color.common_text_color));
		persistReportButton.setTextColor(getResources().getColor(R.color.common_text_color));
		persistReportButton.setBackgroundColor(getResources().getColor(R.color.white));
	}

	public void showPersistRanking() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = new RankingPersistFragment();
		transaction.replace(R.id.fl_report, f,"");
		transaction.commit();
		persistReportButton.setTextColor(getResources().getColor(R.color.white));
		persistReportButton.setBackgroundColor(getResources().getColor(R.color.common_text_color));
		plantReportButton.setTextColor(getResources().getColor(R.color.common_text_color));
		plantReportButton.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
