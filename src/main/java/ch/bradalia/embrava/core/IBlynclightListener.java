/*
 * Callback contract with two methods, attached and removed, each receiving a BlynclightEvent.
 */
package ch.bradalia.embrava.core;

public interface IBlynclightListener {
    void removed(BlynclightEvent blynclightEvent);
    void attached(BlynclightEvent blynclightEvent);
}
