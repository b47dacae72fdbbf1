/*
 * Turns prices, integer discounts and percentages into display strings using DecimalFormat
 * patterns.
 */
package app.core;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PriceFormat {


    /**
     * 把价格格式化
     *
     * @param price  价格
     * @param format 格式化规则，见{@link DecimalFormat}
     * @return 格式化后的字符串，price 为 null 或 0 时返回按 format 格式化的 0
     */
    public static String formatDecimal(BigDecimal price, String format) {
        // Compares toString output, so only an unscaled zero matches; "0.00" skips this branch but
        // still formats as zero.
        if (price == null || "0".equals(price.toString())) {
            return new DecimalFormat(format).format(0);
        }
        return new DecimalFormat(format).format(price);
    }

    /**
     * 把折扣信息格式化成XX折的形式
     *
     * @param discount 折扣值，除以10后显示
     * @return 形如 X.X折 的字符串
     */
    public static String formatDiscount(int discount) {
        // Example: 85 becomes 8.5, which gives "8.5折".
        BigDecimal price = new BigDecimal(discount / 10.0f);
        return formatDecimal(price, "0.0") + "折";
    }

    /**
     * 把自定义位百分数的数据格式化
     *
     * @param percent 百分数的分子，取绝对值后除以100
     * @return 按 ###,##0.00 格式化后的字符串
     */
    public static String formatPercent(float percent) {
        // Example: -250f becomes 2.5, giving "2.50"; 123400f becomes 1234, giving "1,234.00".
        BigDecimal price = new BigDecimal(Math.abs(percent) / 100.0f);
        return formatDecimal(price, "###,##0.00");
    }
}
