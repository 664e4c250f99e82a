package unnamed;

/**
 * An object that BrowserWidget creates and does not use.
 */
final class Filler {
}
