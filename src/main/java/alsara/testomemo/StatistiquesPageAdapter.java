package alsara.testomemo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Sets up the statistics pager: two fixed pages first, then one page per item counted by
 * TStatistiques.GetTaille.
 */
public class StatistiquesPageAdapter extends FragmentPagerAdapter
{
    public StatistiquesPageAdapter(FragmentManager fragmentManager) {super(fragmentManager);}
    @Override
    public int getCount()
    {
        // Adds the well-being page and the notes page to the item count, so three items give five
        // pages.
        return TStatistiques.GetTaille()+2;
    }//On a aussi les pages bien-être et notes

    @Override
    public Fragment getItem(int position)
    {
        // Positions from 2 onward are shifted down by two, so position 2 opens item 0.
        if(position==0)
            return StatistiquesBienEtrePageFragment.newInstance(position);
        else if(position==1)
            return StatistiquesNotesPageFragment.newInstance(position);
        else
            return StatistiquesPageFragment.newInstance(position-2);
    }
}
