/*
 * Map key for a product id and unit pair, built from either an intake or a container. Equality and
 * hash use only those two fields, so keys from both sources match. The fields are mutable, and
 * changing them after insertion would make the map entry unreachable.
 */
package alsara.testomemo;

public class TStatsUniteCle
{
int _iIDProduit;
int _iUnite;

public TStatsUniteCle()
{
	_iIDProduit=TProduit.ID_PRODUIT_UNDEFINED;
	_iUnite=0;
}

public TStatsUniteCle( TContenant tContenant )
{
	_iIDProduit=tContenant._iIDproduit;
	_iUnite=tContenant._iUnite;
}

public TStatsUniteCle( TPrise tPrise )
{
	_iIDProduit=tPrise._iIDproduit;
	_iUnite=tPrise._iUnite;
}


@Override
public boolean equals(Object obj)
{
    if (this == obj)
        return true;
    if (obj == null)
        return false;
    // The exact class check means subclass instances never compare equal.
    if (getClass() != obj.getClass())
        return false;
    final TStatsUniteCle other = (TStatsUniteCle) obj;
    if (_iIDProduit != other._iIDProduit ||
       _iUnite != other._iUnite)
    	return false;
    return true;
}

@Override
public int hashCode()
{
	// Id 2 with unit 1 gives 511; different pairs can collide, such as id 0 with unit 255 and id 1
	// with unit 0, and equals tells them apart.
	return _iIDProduit * 255 + _iUnite;
}

}
