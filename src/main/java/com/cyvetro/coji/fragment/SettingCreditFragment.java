/*
 * Shows the music credits screen: the base class inflates the layout, and the text view is filled
 * with an HTML-formatted list of tracks, albums and licence links that the user can tap.
 */
package com.cyvetro.coji.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qwerjk.better_text.MagicTextView;
import com.cyvetro.coji.R;

public class SettingCreditFragment extends CojiRobotBaseFragment{
	public SettingCreditFragment() {
		super(R.layout.fragment_setting_credit);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container no view is built and null is returned.
		if (container == null) {
			return null;
		}
		
		View view=super.onCreateView(inflater, container, savedInstanceState);
        MagicTextView creditList=(MagicTextView)view.findViewById(R.id.textViewCreditsContent);
        
        // Html.fromHtml turns each anchor into a link span and each br tag into a line break, so
        // the credits keep their grouping by album and composer.
        creditList.setText(Html.fromHtml("COJI App features the following tracks composed by <a href='http://composer-one.example/'>Alex Rowan</a> under <a href='https://creativecommons.org/licenses/by-sa/3.0/'>Creative Commons Licence</a> (CC BY-SA 3.0) <br/><br/>" +
        		"From the Album - <a href='http://composer-one.example/music/cor-metallicum.shtml'>Cor Metallicum</a><br/>" +
        		"Interception<br/>" +
        		"Superbia<br/><br/>" +
        		"From the Album - <a href='http://composer-one.example/music/8-bit-empire.shtml'>Empire</a><br/>" +
        		"Knock Yourself In<br/>" +
        		"I Like Jump Rope<br/>" +
        		"Termosdynamik<br/>" +
        		"Stuff Role<br/>" +
        		"Waterski Me<br/><br/>" +
        		"From the Album - <a href='http://composer-one.example/music/nackskott.shtml'>Nackskott</a><br/>" +
        		"Sanity Not Included<br/>" +
        		"Chip Up<br/>" +
        		"Line Dash<br/>" +
        		"Wet Melon<br/><br/>" +
        		"From the Album - <a href='http://composer-one.example/music/8-bit-run-and-pun.shtml'>8-bit Run \u2019n Pun</a><br/>" +
        		"Going Down Tune<br/>" +
        		"Cloud Crash<br/>" +
        		"Filaments and Voids<br/>" +
        		"It's Not My Ship<br/>" +
        		"Just a Minuet<br/>" +
        		"Stroll 'n Roll<br/><br/><br/><br/>" +
        		"COJI App features the following tracks composed by <a href='http://composer-two.example/'>Jamie Holt</a> under <a href='https://creativecommons.org/licenses/by-sa/3.0/'>Creative Commons Licence</a> (CC BY-SA 3.0)<br/><br/>" +
				"From the Album - <a href='http://composer-two.example/music/'>Resistor Anthems</a><br/>" +
				"- Jumpshot<br/>" +
				"- Chibi Ninja<br/><br/><br/><br/><br/>"));
        // Without LinkMovementMethod the link spans would show but not respond to taps; with it,
        // tapping an anchor opens its URL.
        creditList.setMovementMethod(LinkMovementMethod.getInstance());
	
		return view;
	}

}
