package com.qihoo360.accounts.ui.base;

/**
 * Receives the outcome of the account screens (login, registration).
 */
public interface IAccountListener {
}
