/*
 * Status LED colors returned by getStatusLED, with NONE as a further value.
 */
package ixvaTec;

public enum LED {
GRAY, RED, ORANGE, GREEN, NONE
}
