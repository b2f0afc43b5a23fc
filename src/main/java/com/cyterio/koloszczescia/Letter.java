/*
 * Static vowel test with the same rule as the keyboard's own check: true only for the nine
 * uppercase Polish vowels.
 */
package com.cyterio.koloszczescia;

public class Letter {

    public static boolean isVowel(char letter){
        char vowels[] = {'A', 'Ą', 'E', 'Ę', 'I', 'O', 'Ó', 'U', 'Y'};
        for (int i = 0; i < vowels.length; i++) {
            if (letter == vowels[i]) return true;
        }
        return false;
    }


}
