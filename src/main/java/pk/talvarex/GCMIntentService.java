/*
 * Declares an empty class with no fields or methods.
 */
package pk.talvarex;

public class GCMIntentService
{
}
