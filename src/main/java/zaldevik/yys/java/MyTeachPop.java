/*
 * Declares an empty class with no fields or methods.
 */
package zaldevik.yys.java;

public class MyTeachPop{
}
