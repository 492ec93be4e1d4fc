/*
 * Gson type token for ArrayList<Account>, used by AccountStore to read the stored account list.
 */
package com.syvefen.util;

import com.google.gson.reflect.TypeToken;
import com.syvefen.model.Account;

import java.util.ArrayList;

final class AccountListType extends TypeToken<ArrayList<Account>> { }
