/*
 * True only with at least one digit, at least one letter, and every character an ASCII letter or
 * digit; e.g. "abc1" passes, while "abc" and "ab c1" fail.
 */
package com.rensatro.took.util;

public class PasswordChecker {

    public static boolean isAlphanumericPassword(String password){
        boolean hasDigit=false;
        boolean hasAphla=false;
        for(int i=0; i < password.length(); i++){
           if(Character.isDigit(password.charAt(i))){
               hasDigit=true;
           }else if(Character.isLetter(password.charAt(i))){
               hasAphla=true;
           }
        }
        if(hasDigit&&hasAphla&&password.matches("^[a-zA-Z0-9]+$")){
            return true;
        }
        return false;
    }


}
