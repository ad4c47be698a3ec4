package alsara.testomemo;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

//############################################################################
//	Statistiques : bien-être, notes puis une page par produit et unité
//############################################################################
public class ActivityStatistiques extends TMActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistiques);

		PlaceToolbar();

		// TStatistiques.Restart relance cette activité pour recalculer sur la période choisie
		new TStatistiques(this);
		TStatistiques.Calcule();

		ViewPager viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(new StatistiquesPageAdapter(getSupportFragmentManager()));
	}
}
