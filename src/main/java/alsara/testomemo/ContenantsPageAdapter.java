/*
 * Pager adapter for the container pages: it holds one page for each container in the shared
 * pharmacy data and builds each page from its position alone.
 */
package alsara.testomemo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ContenantsPageAdapter extends FragmentPagerAdapter
{
    public ContenantsPageAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getCount()
    {
        return TMProprietes._tPharmacie.GetNbContenants();
    }

    @Override
    public Fragment getItem(int position)
    {
        return ContenantsPageFragment.newInstance(position);
    }
}
