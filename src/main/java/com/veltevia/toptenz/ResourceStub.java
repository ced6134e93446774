/*
 * Empty final class with no fields or methods, holding no resource ids.
 */
package com.veltevia.toptenz;

public final class ResourceStub{
}
