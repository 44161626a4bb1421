package com.tallevo.rho.ui.Model.Crypto

/**
 * Only named as a type (CryptoViewModel, CryptoCustomAdapter); nothing reads any field of it.
 */
class CryptoList
