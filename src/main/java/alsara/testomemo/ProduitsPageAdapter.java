/*
 * Supplies a ViewPager with one page per product: the page count is the pharmacy's product count,
 * and each position gets a ProduitsPageFragment built for that index.
 */
package alsara.testomemo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ProduitsPageAdapter extends FragmentPagerAdapter
{
    // The page colours are not passed on.
    public ProduitsPageAdapter(FragmentManager fm, int[] tCouleurs)
    {
        super(fm);
    }

    @Override
    public int getCount()
    {
        return TMProprietes._tPharmacie.GetNbProduits();
    }

    @Override
    public Fragment getItem(int position)
    {
        return ProduitsPageFragment.newInstance(position);
    }
}
