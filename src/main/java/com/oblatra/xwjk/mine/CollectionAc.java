/*
 * Shows a collections screen with three tabs. Each tab has its own list fragment in
 * layout_collection. The fragments are created on first use, kept in fields and swapped by hiding
 * all of them and showing one in a single transaction, so each keeps its view and loaded rows
 * between switches. Tapping one of the three tab layouts moves the indicator view and then runs
 * the matching switch. The first tab is selected on creation.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;

/**
 * 我的收藏
 */
public class CollectionAc extends BaseFragmentActivity {
	/**
	 * Indicator views under each tab. Exactly one is VISIBLE after any tab tap, and the others are
	 * INVISIBLE so they keep their layout space.
	 */
	private View vDY,vKC,vKP;
	private CollectionDYFragment dyFragment;
	private CollectionKCFragment kcFragment;
	private CollectionKPFragment kpFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.ac_collection);
		initView();
	}

	private void initView() {
		setTitles("我的收藏");
		vDY=findViewById(R.id.v_collection_dy);
		vKC=findViewById(R.id.v_collection_kc);
		vKP=findViewById(R.id.v_collection_kp);
		findViewById(R.id.layout_collection_dy).setOnClickListener(this);
		findViewById(R.id.layout_collection_kc).setOnClickListener(this);
		findViewById(R.id.layout_collection_kp).setOnClickListener(this);

		initCollectionDYFragment();
	}

	/**
	 * Adds the fragment on first use only, and later calls just change visibility. hideFragment is
	 * queued before show, so the target ends visible, whether it was just added or already shown,
	 * while the others are hidden.
	 */
	private void initCollectionDYFragment() {
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		if (dyFragment==null){
			dyFragment=new CollectionDYFragment();
			fragmentTransaction.add(R.id.layout_collection,dyFragment);
		}
		hideFragment(fragmentTransaction);
		fragmentTransaction.show(dyFragment);
		fragmentTransaction.commit();
	}

	private void initCollectionKCFragment() {
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		if (kcFragment==null){
			kcFragment=new CollectionKCFragment();
			fragmentTransaction.add(R.id.layout_collection,kcFragment);
		}
		hideFragment(fragmentTransaction);
		fragmentTransaction.show(kcFragment);
		fragmentTransaction.commit();
	}

	private void initCollectionKPFragment() {
		FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
		if (kpFragment==null){
			kpFragment=new CollectionKPFragment();
			fragmentTransaction.add(R.id.layout_collection,kpFragment);
		}
		hideFragment(fragmentTransaction);
		fragmentTransaction.show(kpFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Skips fields that are still null, because a fragment that was never added cannot be hidden.
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction) {
		if (dyFragment!=null){
			fragmentTransaction.hide(dyFragment);
		}
		if (kcFragment!=null){
			fragmentTransaction.hide(kcFragment);
		}
		if (kpFragment!=null){
			fragmentTransaction.hide(kpFragment);
		}
	}


	@Override
	public void onClick(View view) {
		super.onClick(view);
		// After the call to the base handler, ids not matched here fall through with no change to
		// tabs or fragments.
		switch (view.getId()){
			case R.id.layout_collection_dy:
				vDY.setVisibility(View.VISIBLE);
				vKC.setVisibility(View.INVISIBLE);
				vKP.setVisibility(View.INVISIBLE);
				initCollectionDYFragment();
				break;
			case R.id.layout_collection_kc:
				vDY.setVisibility(View.INVISIBLE);
				vKC.setVisibility(View.VISIBLE);
				vKP.setVisibility(View.INVISIBLE);
				initCollectionKCFragment();
				break;
			case R.id.layout_collection_kp:
				vDY.setVisibility(View.INVISIBLE);
				vKC.setVisibility(View.INVISIBLE);
				vKP.setVisibility(View.VISIBLE);
				initCollectionKPFragment();
				break;
		}
	}
}
