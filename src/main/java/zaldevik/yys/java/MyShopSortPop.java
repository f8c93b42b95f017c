/*
 * Declares an empty public class with no fields or methods.
 */
package zaldevik.yys.java;

public class MyShopSortPop {
}
