/*
 * Shows an achievement screen with twelve selectable groups. onCreate loads the layout, then init
 * copies twelve string-array resources into static fields of AchiLog and writes each group's
 * progress counter. Each of the twelve buttons goes through onClick, which stores the chosen group
 * number in the static AchiLog.befSel and calls screenMod. screenMod maps that number to the
 * matching string array and achi row, and setScreen paints the highlight, the title, ten item
 * texts and their Clear marks. Because befSel lives in AchiLog rather than in the activity,
 * onResume redraws the last selected group even when the activity is created anew.
 */
package jp.gr.java_conf.natnag.tt;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jp.gr.java_conf.natnag.tt.log.AchiLog;

/**
 * One instance is registered as the click listener for all twelve group buttons, so onClick must
 * tell them apart by view id.
 */
public class AchiActivity extends Activity implements View.OnClickListener {

	// onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//全画面表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout must be set before init, since init looks views up by id; before this call
		// findViewById would return null and the setText calls would throw.
		setContentView(R.layout.achi);

		// init runs before onResume, so the AchiLog string arrays are filled before screenMod
		// reads them.
		init();

		// Position in this array only drives listener registration; which group a button selects
		// is decided by the id checks in onClick, not by its index here.
		int[] MY_BTS = {R.id.bt_achi01, R.id.bt_achi02,
						R.id.bt_achi03, R.id.bt_achi04,
						R.id.bt_achi05, R.id.bt_achi06,
						R.id.bt_achi07, R.id.bt_achi08,
						R.id.bt_achi09, R.id.bt_achi10,
						R.id.bt_achi11, R.id.bt_achi12};

		for(int i=0;i<MY_BTS.length;i++){
			findViewById(MY_BTS[i]).setOnClickListener(this);
		}

		// The ll_uraachi block starts hidden and is shown only when AchiLog.anflg[5] equals
		// exactly 1; any other value, including 0, keeps it gone.
		findViewById(R.id.ll_uraachi).setVisibility(View.GONE);
		if(AchiLog.anflg[5] == 1){
			findViewById(R.id.ll_uraachi).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reloads the twelve string arrays on every onCreate, overwriting the static fields, then
	 * writes each group's progress as count/total. The first six groups are shown out of ACHIGITEM
	 * and the last six out of ACHIGITEM-5, so achig[6] equal to 3 prints 3, a slash, and five less
	 * than ACHIGITEM. setScreen later reads each array at indexes 0 to 10, so each resource needs
	 * at least eleven entries.
	 */
	public void init() {
		// リソースファイルを取得
		AchiLog.array_achi01= getResources().getStringArray(R.array.array_achi01);
		AchiLog.array_achi02= getResources().getStringArray(R.array.array_achi02);
		AchiLog.array_achi03= getResources().getStringArray(R.array.array_achi03);
		AchiLog.array_achi04= getResources().getStringArray(R.array.array_achi04);
		AchiLog.array_achi05= getResources().getStringArray(R.array.array_achi05);
		AchiLog.array_achi06= getResources().getStringArray(R.array.array_achi06);
		AchiLog.array_achi07= getResources().getStringArray(R.array.array_achi07);
		AchiLog.array_achi08= getResources().getStringArray(R.array.array_achi08);
		AchiLog.array_achi09= getResources().getStringArray(R.array.array_achi09);
		AchiLog.array_achi10= getResources().getStringArray(R.array.array_achi10);
		AchiLog.array_achi11= getResources().getStringArray(R.array.array_achi11);
		AchiLog.array_achi12= getResources().getStringArray(R.array.array_achi12);

		// Called with arguments 1 and 4 each time this screen is created; what that changes is
		// decided inside AchiLog.
		AchiLog.setFlg(1,4);

		//パー達成数
		((TextView) findViewById(R.id.tv_achi_par)).setText(AchiLog.getPar());

		((TextView) findViewById(R.id.tv_achi01)).setText(""+AchiLog.achig[0]+"/"+AchiLog.ACHIGITEM);
		((TextView) findViewById(R.id.tv_achi02)).setText(""+AchiLog.achig[1]+"/"+AchiLog.ACHIGITEM);
		((TextView) findViewById(R.id.tv_achi03)).setText(""+AchiLog.achig[2]+"/"+AchiLog.ACHIGITEM);
		((TextView) findViewById(R.id.tv_achi04)).setText(""+AchiLog.achig[3]+"/"+AchiLog.ACHIGITEM);
		((TextView) findViewById(R.id.tv_achi05)).setText(""+AchiLog.achig[4]+"/"+AchiLog.ACHIGITEM);
		((TextView) findViewById(R.id.tv_achi06)).setText(""+AchiLog.achig[5]+"/"+AchiLog.ACHIGITEM);
		((TextView) findViewById(R.id.tv_achi07)).setText(""+AchiLog.achig[6]+"/"+(AchiLog.ACHIGITEM-5));
		((TextView) findViewById(R.id.tv_achi08)).setText(""+AchiLog.achig[7]+"/"+(AchiLog.ACHIGITEM-5));
		((TextView) findViewById(R.id.tv_achi09)).setText(""+AchiLog.achig[8]+"/"+(AchiLog.ACHIGITEM-5));
		((TextView) findViewById(R.id.tv_achi10)).setText(""+AchiLog.achig[9]+"/"+(AchiLog.ACHIGITEM-5));
		((TextView) findViewById(R.id.tv_achi11)).setText(""+AchiLog.achig[10]+"/"+(AchiLog.ACHIGITEM-5));
		((TextView) findViewById(R.id.tv_achi12)).setText(""+AchiLog.achig[11]+"/"+(AchiLog.ACHIGITEM-5));
	}

	/**
	 * Maps button bt_achiK to befSel = K, counting from 1; a click from any other view matches no
	 * branch, leaves befSel unchanged and redraws nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_achi01) {
			AchiLog.befSel = 1;
			screenMod();

		} else if (id == R.id.bt_achi02) {
			AchiLog.befSel = 2;
			screenMod();

		} else if (id == R.id.bt_achi03) {
			AchiLog.befSel = 3;
			screenMod();

		} else if (id == R.id.bt_achi04) {
			AchiLog.befSel = 4;
			screenMod();

		} else if (id == R.id.bt_achi05) {
			AchiLog.befSel = 5;
			screenMod();

		} else if (id == R.id.bt_achi06) {
			AchiLog.befSel = 6;
			screenMod();

		} else if (id == R.id.bt_achi07) {
			AchiLog.befSel = 7;
			screenMod();

		} else if (id == R.id.bt_achi08) {
			AchiLog.befSel = 8;
			screenMod();

		} else if (id == R.id.bt_achi09) {
			AchiLog.befSel = 9;
			screenMod();

		} else if (id == R.id.bt_achi10) {
			AchiLog.befSel = 10;
			screenMod();

		} else if (id == R.id.bt_achi11) {
			AchiLog.befSel = 11;
			screenMod();

		} else if (id == R.id.bt_achi12) {
			AchiLog.befSel = 12;
			screenMod();

		}
	}

	/**
	 * Turns the 1-based befSel into the 0-based achi row and the matching string array, for
	 * example befSel 3 uses array_achi03 and achi[2]. If befSel is outside 1 to 12, such as 0, no
	 * branch matches and the detail panel keeps whatever it showed before, or its layout defaults.
	 */
	private void screenMod(){
		if(AchiLog.befSel == 1){
			setScreen(AchiLog.array_achi01,AchiLog.achi[0]);

		}else if(AchiLog.befSel ==2){
			setScreen(AchiLog.array_achi02,AchiLog.achi[1]);

		}else if(AchiLog.befSel ==3){
			setScreen(AchiLog.array_achi03,AchiLog.achi[2]);

		}else if(AchiLog.befSel ==4){
			setScreen(AchiLog.array_achi04,AchiLog.achi[3]);

		}else if(AchiLog.befSel ==5){
			setScreen(AchiLog.array_achi05,AchiLog.achi[4]);

		}else if(AchiLog.befSel ==6){
			setScreen(AchiLog.array_achi06,AchiLog.achi[5]);

		}else if(AchiLog.befSel ==7){
			setScreen(AchiLog.array_achi07,AchiLog.achi[6]);

		}else if(AchiLog.befSel ==8){
			setScreen(AchiLog.array_achi08,AchiLog.achi[7]);

		}else if(AchiLog.befSel ==9){
			setScreen(AchiLog.array_achi09,AchiLog.achi[8]);

		}else if(AchiLog.befSel ==10){
			setScreen(AchiLog.array_achi10,AchiLog.achi[9]);

		}else if(AchiLog.befSel ==11){
			setScreen(AchiLog.array_achi11,AchiLog.achi[10]);

		}else if(AchiLog.befSel ==12){
			setScreen(AchiLog.array_achi12,AchiLog.achi[11]);
		}
	}

	/**
	 * Redraws the whole detail panel: exactly one group row gets the #404040 background and the
	 * other eleven are reset to transparent, so an earlier highlight never lingers. The title
	 * comes from array_achi[0] and the item texts from indexes 1 to 10. achi must hold at least
	 * ten flags, and only a value of exactly 1 counts as cleared, which sets both the Clear label
	 * and the grey row.
	 */
	private void setScreen(String[] array_achi,int[] achi){
		//選択
		findViewById(R.id.rl_achi01).setBackgroundColor(AchiLog.befSel==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi02).setBackgroundColor(AchiLog.befSel==2?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi03).setBackgroundColor(AchiLog.befSel==3?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi04).setBackgroundColor(AchiLog.befSel==4?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi05).setBackgroundColor(AchiLog.befSel==5?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi06).setBackgroundColor(AchiLog.befSel==6?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi07).setBackgroundColor(AchiLog.befSel==7?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi08).setBackgroundColor(AchiLog.befSel==8?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi09).setBackgroundColor(AchiLog.befSel==9?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi10).setBackgroundColor(AchiLog.befSel==10?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi11).setBackgroundColor(AchiLog.befSel==11?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi12).setBackgroundColor(AchiLog.befSel==12?Color.parseColor("#404040"):Color.TRANSPARENT);

		((TextView) findViewById(R.id.tv_achi_title)).setText(array_achi[0]);

		((TextView) findViewById(R.id.tv_achi_item01)).setText(array_achi[1]);
		((TextView) findViewById(R.id.tv_achi_item02)).setText(array_achi[2]);
		((TextView) findViewById(R.id.tv_achi_item03)).setText(array_achi[3]);
		((TextView) findViewById(R.id.tv_achi_item04)).setText(array_achi[4]);
		((TextView) findViewById(R.id.tv_achi_item05)).setText(array_achi[5]);
		((TextView) findViewById(R.id.tv_achi_item06)).setText(array_achi[6]);
		((TextView) findViewById(R.id.tv_achi_item07)).setText(array_achi[7]);
		((TextView) findViewById(R.id.tv_achi_item08)).setText(array_achi[8]);
		((TextView) findViewById(R.id.tv_achi_item09)).setText(array_achi[9]);
		((TextView) findViewById(R.id.tv_achi_item10)).setText(array_achi[10]);

		((TextView) findViewById(R.id.tv_achi_item01_clear)).setText(achi[0]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item02_clear)).setText(achi[1]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item03_clear)).setText(achi[2]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item04_clear)).setText(achi[3]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item05_clear)).setText(achi[4]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item06_clear)).setText(achi[5]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item07_clear)).setText(achi[6]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item08_clear)).setText(achi[7]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item09_clear)).setText(achi[8]==1?"Clear":"");
		((TextView) findViewById(R.id.tv_achi_item10_clear)).setText(achi[9]==1?"Clear":"");

		// Each item row's background follows the same flag as its Clear label, so a cleared item
		// is marked twice; an uncleared row is set to transparent rather than left as it was,
		// which matters when switching from a group with more cleared items.
		findViewById(R.id.rl_achi_item01).setBackgroundColor(achi[0]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item02).setBackgroundColor(achi[1]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item03).setBackgroundColor(achi[2]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item04).setBackgroundColor(achi[3]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item05).setBackgroundColor(achi[4]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item06).setBackgroundColor(achi[5]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item07).setBackgroundColor(achi[6]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item08).setBackgroundColor(achi[7]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item09).setBackgroundColor(achi[8]==1?Color.parseColor("#404040"):Color.TRANSPARENT);
		findViewById(R.id.rl_achi_item10).setBackgroundColor(achi[9]==1?Color.parseColor("#404040"):Color.TRANSPARENT);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, so the panel is rebuilt from the
		// shared befSel; on a fresh activity this shows whichever group was chosen last while the
		// process lives.
		screenMod();
	}

	/**
	 * Only delegates to Activity; nothing is saved here, since the selection is already held in
	 * AchiLog.befSel.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
