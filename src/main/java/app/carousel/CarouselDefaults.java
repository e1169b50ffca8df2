/*
 * Concrete CarouselBase subclass that adds no members and keeps all inherited behaviour.
 */
package app.carousel;

public final class CarouselDefaults extends CarouselBase {
}
