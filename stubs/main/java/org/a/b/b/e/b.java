package org.a.b.b.e;

/** Stand-in for the renamed Leshan BindingMode; org.a.b.a.b.c hands it on by name. */
public enum b {
    U
}
