/*
 * Single-method callback interface whose onTReaction takes no arguments and returns nothing.
 */
package alsara.testomemo;

public interface TReaction 
{
	void onTReaction();
}
