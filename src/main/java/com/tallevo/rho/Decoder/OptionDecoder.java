/*
 * Decodes compact option symbols: letters for the underlying, a six-digit yyMMdd expiry, one type
 * letter and a strike in thousandths. For example, "XYZ240119P00042500" splits into "XYZ",
 * "240119", "P" and 42500, which gives a 42.5 strike. Symbols of six characters or fewer are
 * treated as plain tickers and pass through unchanged. Date formatting and number formatting go
 * through the shared Common instance.
 */
package com.tallevo.rho.Decoder;

import com.tallevo.rho.utilities.Common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OptionDecoder {
    public static OptionDecoder sharedInstance = new OptionDecoder();

    /**
     * Length alone decides the result, so a seven-character plain ticker also counts as an option.
     */
    public Boolean whetherOption(String symbol) {
        if (symbol.length() > 6) {
            return true;
        } else {
            return false;
        }
    }

    public String parse(String symbol) {
        if (symbol.length() <= 6) {
            return symbol;
        } else {
            return optionParse(symbol);
        }
    }

    public String parseOnlyDate(String symbol) {
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(symbol);
        if (matcher.find()) {
            // The first digit marks where the underlying ends and the expiry begins; the next six
            // characters must exist, or substring throws.
            String characters = symbol.substring(0, symbol.indexOf(matcher.group(0)));
            String number = symbol.substring(characters.length(), characters.length() + 6);

            return Common.sharedInsance.parseDateOption(number, "yyMMdd", "MM/dd/yy");
        }
        return "";
    }

    public String parseOnlySymbol(String symbol) {
        if (symbol.length() <= 6) {
            return symbol;
        } else {
            return extractSymbol(symbol);
        }
    }

    /**
     * Returns the letters before the first digit, or "" when the symbol has no digit at all.
     */
    public String extractSymbol(String symbol) {
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(symbol);
        if (matcher.find()) {
            String characters = symbol.substring(0, symbol.indexOf(matcher.group(0)));
            return characters;
        }
        return "";
    }

    public String optionParse(String symbol) {
        Pattern pattern = Pattern.compile("[0-9]");

        Matcher matcher = pattern.matcher(symbol);
        if (matcher.find()) {
            String characters = symbol.substring(0, symbol.indexOf(matcher.group(0)));
            String number = symbol.substring(characters.length(), characters.length() + 6);

            // Because the six digits first occur right after the letters, this index lands on the
            // single type letter.
            int index = symbol.indexOf(number) + 6;
            String string = symbol.substring(index, index + 1);
            // Only "c" in either case means Call; any other letter falls back to Put.
            String optionType = string.equalsIgnoreCase("c") ? "Call" : "Put";
            index += 1;
            String price = symbol.substring(index);
            number = Common.sharedInsance.parseDateOption(number,"yyMMdd", "MMM-dd-yy");
            // Strike digits are in thousandths, so "00042500" becomes 42.5; non-numeric or
            // out-of-int-range text makes parseInt throw.
            Double doublePrice = Integer.parseInt(price) / 1000.0;

            return characters + " " + number.toUpperCase() + " " + Common.sharedInsance.formatNumberWithComma(doublePrice) + " " + optionType;
        }

        return "";
    }

    /**
     * Shorter form with no date, and the type letter is appended to the strike without a space,
     * giving "XYZ 42.5P" for the example above.
     */
    public String optionPositionParse(String symbol){
        Pattern pattern = Pattern.compile("[0-9]");

        Matcher matcher = pattern.matcher(symbol);
        if (matcher.find()) {
            String characters = symbol.substring(0, symbol.indexOf(matcher.group(0)));
            String number = symbol.substring(characters.length(), characters.length() + 6);
            int index = symbol.indexOf(number) + 6;
            String optionType = symbol.substring(index, index + 1).toUpperCase();
            index++;
            String price = symbol.substring(index);
            int strike = Integer.parseInt(price);
            return characters + " " + Float.parseFloat(String.valueOf(strike / 1000.0)) + optionType;
        }
        return "";

    }
}
