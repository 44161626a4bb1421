/*
 * An empty class with no fields or methods.
 */
package com.tallevo.rho;

public class DataBindingInfo
{
}
