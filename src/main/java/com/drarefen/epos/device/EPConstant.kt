package com.drarefen.epos.device

/**
 * Commons constants needed for devices values.
 */
abstract class EPConstant private constructor() {
    /**
     * Float constants.
     */
    object FLOAT : ConstantFloat(Float.MAX_VALUE)

    /**
     * Double constants.
     */
    object DOUBLE : ConstantDouble(Double.MAX_VALUE)

    /**
     * Integer constants.
     */
    object INTEGER : ConstantInt(Int.MAX_VALUE)

    /**
     * Boolean constants.
     */
    object BOOLEAN : ConstantBoolean(false)

    /**
     * Holidays constants.
     */
    object HOLIDAY : ConstantLong(0)

    /**
     * Wind speed constants.
     */
    object WIND_SPEED : ConstantFloat(0F)

    /**
     * Noise constants.
     */
    object NOISE : ConstantFloat(Float.MAX_VALUE)

    /**
     * Temperature constants.
     */
    object TEMPERATURE : ConstantFloat(Float.MAX_VALUE)

    /**
     * Instant consumption in watt constants.
     */
    object INSTANT_CONSUMPTION_WATT : ConstantFloat(Float.MAX_VALUE)

    /**
     * Wind direction constants.
     */
    object WIND_DIRECTION : ConstantInt(0)

    /**
     * Closure position constants.
     */
    object CLOSURE_POSITION : ConstantInt(0)

    /**
     * Slate orientation constants.
     */
    object SLATE_ORIENTATION : ConstantInt(0)

    /**
     * CO2 concentration constants.
     */
    object CO2_CONCENTRATION : ConstantFloat(Float.MAX_VALUE)

    /**
     * Memorized position 1 constants.
     */
    object MEMORIZED_POSITION_1 : ConstantInt(-1)

    /**
     * Memorized position 2 constants.
     */
    object MEMORIZED_POSITION_2 : ConstantInt(-1)

    /**
     * Memorized orientation 1 constants.
     */
    object MEMORIZED_ORIENTATION_1 : ConstantInt(-1)

    /**
     * Derogation constants.
     */
    object DEROGATION : ConstantInt(0)

    /**
     * String common operation constants.
     */
    object COMMON_STRING_OPERATION : ConstantString("")

    /**
     * Integer common operation constants.
     */
    object COMMON_INTEGER_OPERATION : ConstantInt(-1)

    /**
     * Float common operation constants.
     */
    object COMMON_FLOAT_OPERATION : ConstantFloat(Float.MAX_VALUE)

    /**
     * Long common operation constants.
     */
    object COMMON_LONG_OPERATION : ConstantLong(-1)

    /**
     * Represent an EPOS device constant
     *
     * @param T Constant type.
     * @param value Constant value.
     */
    abstract class ConstantData<T>(val value: T) {
        /**
         * Parses raw text into T; the held value is not used and stays as given.
         */
        abstract fun format(value: String): T
    }

    /**
     * Integer EPOS device constant.
     */
    open class ConstantInt(value: Int) : ConstantData<Int>(value) {
        override fun format(value: String): Int {
            // Throws NumberFormatException for non-integer text or values outside Int range, e.g.
            // "2147483648".
            return value.toInt()
        }
    }

    /**
     * Long EPOS device constant.
     */
    open class ConstantLong(value: Long) : ConstantData<Long>(value) {
        override fun format(value: String): Long {
            // Throws NumberFormatException for non-integer text or values outside Long range.
            return value.toLong()
        }
    }

    /**
     * Float EPOS device constant.
     */
    open class ConstantFloat(value: Float) : ConstantData<Float>(value) {
        override fun format(value: String): Float {
            // Accepts decimal and exponent forms such as "1.5e3"; other non-numeric text throws
            // NumberFormatException.
            return value.toFloat()
        }
    }

    /**
     * Double EPOS device constant.
     */
    open class ConstantDouble(value: Double) : ConstantData<Double>(value) {
        override fun format(value: String): Double {
            // Same parsing rules as the Float form, with double precision.
            return value.toDouble()
        }
    }

    /**
     * Boolean EPOS device constant.
     */
    open class ConstantBoolean(value: Boolean) : ConstantData<Boolean>(value) {
        override fun format(value: String): Boolean {
            // Only "true", in any case, gives true; "1" or "yes" give false, and it never throws.
            return value.toBoolean()
        }
    }

    /**
     * String EPOS device constant.
     */
    open class ConstantString(value: String) : ConstantData<String>(value) {
        /**
         * Text is returned unchanged.
         */
        override fun format(value: String): String {
            return value
        }
    }
}
