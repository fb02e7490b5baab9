/*
 * Declares an empty class with no fields or methods.
 */
package android.infrastructure.view;

public class AppRecommendation {
}
