// Stand-in for the Kiip rewards SDK (not served): a reward pop-up. No reward network is reached,
// so none is ever offered.
package me.kiip.sdk;

public class Poptart {
}
