/*
 * Shows the language choices and highlights the one that is tapped. Only one language id is
 * listed, and it starts selected. The choice changes only the highlight and is not stored.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetro.coji.R;

import java.util.ArrayList;
import java.util.List;

public class SettingLanguageFragment extends CojiRobotBaseFragment implements View.OnClickListener{
	private final int LANGUAGES[] = {
		//language button list
		R.id.lang_usa, 
	};

	private List<View> languageViews;
		
	public SettingLanguageFragment(){
		super(R.layout.fragment_setting_language);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create our view.
			return null;
		}

		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		if(languageViews != null) languageViews.clear();
		languageViews = new ArrayList<View>();
		//hard coded US
		int defaultLanguageId = 0;
		for(int i = 0; i < LANGUAGES.length; i++){
			View languageView = rootView.findViewById(LANGUAGES[i]);
			languageView.setSelected(i == defaultLanguageId);
			languageView.setOnClickListener(this);
			// Each listed language is made visible, so a language button shows only if it is in
			// LANGUAGES.
			languageView.setVisibility(View.VISIBLE);
			languageViews.add(languageView);
		}
		
		return rootView;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Selects only the tapped view and clears the others.
		for(View langView : languageViews){
			langView.setSelected(langView.getId() == id);
		}
	}
}
