/*
 * Prints the fixed version string 1.0.1 to standard output when run.
 */
package air.unity.game.comgmban;

public class GetVersionCode
{
   public static void main(String[] args)
   {
      System.out.println("1.0.1");
   }
}
