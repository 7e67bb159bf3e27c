/*
 * Builds a fixed three-section questionnaire as a top-level list, plus the English labels for each
 * answer enum. Each Option takes its label from the matching formattedText extension below and its
 * value from the constant's name, so the list and these functions must agree on the same
 * constants. The list is built once, when the file's top-level properties are first initialized.
 * Its labels are literal strings and do not change with any runtime locale. The sections run in
 * this order: duration and timing, then company and family ages, then visit purposes.
 */
package com.norlelio.mall.trx.concierge

import com.melviren.trx.models.RecommendationDuration
import com.melviren.trx.models.RecommendationFamilies
import com.melviren.trx.models.RecommendationIntention
import com.melviren.trx.models.RecommendationOther
import com.melviren.trx.models.RecommendationShoppings
import com.melviren.trx.models.RecommendationWhen
import com.melviren.trx.models.RecommendationWho

/**
 * Each Section groups questions, and each Option pairs a display label with its enum constant's
 * name as the value. Renaming a constant therefore changes the value passed on, not just the
 * label. Values repeat across questions (KIDS, BABY, SURPRISE_ME), so a value only identifies a
 * choice together with its question type. A subQuestion hangs a follow-up off one option; only
 * SHOPPING and DINING have one. The dining follow-up offers three of RecommendationOther's six
 * constants. The FAMILIES question has no text of its own.
 */
val recommendationQuestions: List<Section> = listOf(
    Section(
        questions = listOf(
            Question(
                title = "How much time do you have?",
                options = listOf(
                    Option(title = RecommendationDuration.A_FULL_DAY.formattedText(), code = RecommendationDuration.A_FULL_DAY.name),
                    Option(title = RecommendationDuration.HALF_A_DAY.formattedText(), code = RecommendationDuration.HALF_A_DAY.name),
                    Option(title = RecommendationDuration.A_FEW_HOURS.formattedText(), code = RecommendationDuration.A_FEW_HOURS.name),
                    Option(title = RecommendationDuration.MORNING.formattedText(), code = RecommendationDuration.MORNING.name),
                    Option(title = RecommendationDuration.AFTERNOON.formattedText(), code = RecommendationDuration.AFTERNOON.name),
                    Option(title = RecommendationDuration.EVENING.formattedText(), code = RecommendationDuration.EVENING.name),
                    Option(title = RecommendationDuration.SURPRISE_ME.formattedText(), code = RecommendationDuration.SURPRISE_ME.name),
                ),
                type = QuestionType.DURATION,
                isMultiple = false
            ),
            Question(
                title = "And when are you going?",
                options = listOf(
                    Option(title = RecommendationWhen.TODAY.formattedText(), code = RecommendationWhen.TODAY.name),
                    Option(title = RecommendationWhen.TOMORROW.formattedText(), code = RecommendationWhen.TOMORROW.name),
                    Option(title = RecommendationWhen.THIS_WEEKEND.formattedText(), code = RecommendationWhen.THIS_WEEKEND.name),
                    Option(title = RecommendationWhen.SURPRISE_ME.formattedText(), code = RecommendationWhen.SURPRISE_ME.name),
                ),
                type = QuestionType.WHEN,
                isMultiple = false
            )
        )
    ),

    Section(
        questions = listOf(
            Question(
                title = "Great, who’s going?",
                options = listOf(
                    Option(title = RecommendationWho.FRIENDS.formattedText(), code = RecommendationWho.FRIENDS.name),
                    Option(title = RecommendationWho.COLLEAGUES.formattedText(), code = RecommendationWho.COLLEAGUES.name),
                    Option(title = RecommendationWho.FAMILY.formattedText(), code = RecommendationWho.FAMILY.name),
                    Option(title = RecommendationWho.COUPLE.formattedText(), code = RecommendationWho.COUPLE.name),
                    Option(title = RecommendationWho.JUST_ME.formattedText(), code = RecommendationWho.JUST_ME.name),
                    Option(title = RecommendationWho.TOURIST.formattedText(), code = RecommendationWho.TOURIST.name),
                ),
                type = QuestionType.WHO,
                isMultiple = false
            ),

            Question(
                title = null,
                options = listOf(
                    Option(title = RecommendationFamilies.TEENS.formattedText(), code = RecommendationFamilies.TEENS.name),
                    Option(title = RecommendationFamilies.KIDS.formattedText(), code = RecommendationFamilies.KIDS.name),
                    Option(title = RecommendationFamilies.BABY.formattedText(), code = RecommendationFamilies.BABY.name),
                    Option(title = RecommendationFamilies.ELDERLY.formattedText(), code = RecommendationFamilies.ELDERLY.name),
                ),
                type = QuestionType.FAMILIES,
                isMultiple = true
            ),
        )
    ),

    Section(
        questions = listOf(
            Question(
                title = "Which of these apply to your visit?",
                options = listOf(
                    Option(
                        title = RecommendationIntention.SHOPPING.formattedText(),
                        code = RecommendationIntention.SHOPPING.name,
                        subQuestion = Question(
                            title = null,
                            options = listOf(
                                Option(title = RecommendationShoppings.LUXURY.formattedText(), code = RecommendationShoppings.LUXURY.name),
                                Option(title = RecommendationShoppings.KIDS.formattedText(), code = RecommendationShoppings.KIDS.name),
                                Option(title = RecommendationShoppings.BABY.formattedText(), code = RecommendationShoppings.BABY.name),
                                Option(title = RecommendationShoppings.CLOTHING.formattedText(), code = RecommendationShoppings.CLOTHING.name),
                                Option(title = RecommendationShoppings.SHOES.formattedText(), code = RecommendationShoppings.SHOES.name),
                                Option(title = RecommendationShoppings.HOME_AND_LIVING.formattedText(), code = RecommendationShoppings.HOME_AND_LIVING.name),
                                Option(title = RecommendationShoppings.ACCESSORIES.formattedText(), code = RecommendationShoppings.ACCESSORIES.name),
                                Option(title = RecommendationShoppings.GADGETS.formattedText(), code = RecommendationShoppings.GADGETS.name),
                                Option(title = RecommendationShoppings.GROCERY.formattedText(), code = RecommendationShoppings.GROCERY.name),
                                Option(title = RecommendationShoppings.SURPRISE_ME.formattedText(), code = RecommendationShoppings.SURPRISE_ME.name),
                            ),
                            type = QuestionType.SHOPPING,
                            isMultiple = true
                        ),
                    ),

                    Option(
                        title = RecommendationIntention.DINING.formattedText(),
                        code = RecommendationIntention.DINING.name,
                        subQuestion = Question(
                            title = null,
                            options = listOf(
                                Option(title = RecommendationOther.HALAL.formattedText(), code = RecommendationOther.HALAL.name),
                                Option(title = RecommendationOther.VEGETARIAN.formattedText(), code = RecommendationOther.VEGETARIAN.name),
                                Option(title = RecommendationOther.VEGAN.formattedText(), code = RecommendationOther.VEGAN.name),
                            ),
                            type = QuestionType.OTHER,
                            isMultiple = true
                        ),
                    ),

                    Option(title = RecommendationIntention.ENTERTAINMENT.formattedText(), code = RecommendationIntention.ENTERTAINMENT.name),
                    Option(title = RecommendationIntention.RELAXING_AND_UNWIND.formattedText(), code = RecommendationIntention.RELAXING_AND_UNWIND.name),
                    Option(title = RecommendationIntention.GATHERING.formattedText(), code = RecommendationIntention.GATHERING.name),
                ),
                type = QuestionType.INTENTION,
                isMultiple = true
            ),
        )
    )
)

/**
 * Each when below is an expression over an enum with no else branch, so it must name every
 * constant. Adding a constant to one of these enums stops compilation here until the constant gets
 * a label.
 */
fun RecommendationDuration.formattedText(): String {
    return when (this) {
        // A_FULL_DAY, HALF_A_DAY and A_FEW_HOURS give a length of time, while MORNING, AFTERNOON
        // and EVENING name a part of the day. All of them sit in one single-choice question, so
        // picking one kind rules out the other.
        RecommendationDuration.A_FULL_DAY -> "A full day"
        RecommendationDuration.HALF_A_DAY -> "Half a day"
        RecommendationDuration.A_FEW_HOURS -> "A few hours"
        RecommendationDuration.MORNING -> "Morning"
        RecommendationDuration.AFTERNOON -> "Afternoon"
        RecommendationDuration.EVENING -> "Evening"
        // Four enums label SURPRISE_ME as "Surprise me", so the label alone does not tell which
        // question was answered.
        RecommendationDuration.SURPRISE_ME -> "Surprise me"
    }
}

/**
 * Labels the timing choices used by the second question of the first section.
 */
fun RecommendationWhen.formattedText(): String {
    return when (this) {
        // The value passed on is only the name, such as "TOMORROW"; nothing in this file turns it
        // into a calendar date.
        RecommendationWhen.TODAY -> "Today"
        RecommendationWhen.TOMORROW -> "Tomorrow"
        RecommendationWhen.THIS_WEEKEND -> "This weekend"
        RecommendationWhen.SURPRISE_ME -> "Surprise me"
    }
}

/**
 * Labels the company choices. FAMILY has no subQuestion in the list, so the age question sits
 * beside it in the same section rather than hanging off this option.
 */
fun RecommendationWho.formattedText(): String {
    return when (this) {
        RecommendationWho.FRIENDS -> "Friends"
        RecommendationWho.COLLEAGUES -> "Colleagues"
        RecommendationWho.FAMILY -> "Family"
        RecommendationWho.COUPLE -> "Couple"
        RecommendationWho.JUST_ME -> "Just Me"
        RecommendationWho.TOURIST -> "Tourist"
    }
}

/**
 * Labels the age groups in the untitled, multi-select FAMILIES question. KIDS and BABY here give
 * the same labels as the matching RecommendationShoppings constants, so neither the label nor the
 * value tells the two apart without the question type.
 */
fun RecommendationFamilies.formattedText(): String {
    return when (this) {
        RecommendationFamilies.TEENS -> "Teens"
        RecommendationFamilies.KIDS -> "Kids"
        RecommendationFamilies.BABY -> "Baby"
        RecommendationFamilies.ELDERLY -> "Elderly"
    }
}

/**
 * Labels the options of the multi-select INTENTION question. A user can therefore pick both
 * SHOPPING and DINING and get both follow-ups.
 */
fun RecommendationIntention.formattedText(): String {
    return when (this) {
        RecommendationIntention.SHOPPING -> "Shopping"
        RecommendationIntention.DINING -> "Dining"
        RecommendationIntention.ENTERTAINMENT -> "Entertainment"
        // This label is not derived from the constant name: the user sees "Relax & unwind", but
        // the value passed on is "RELAXING_AND_UNWIND".
        RecommendationIntention.RELAXING_AND_UNWIND -> "Relax & unwind"
        RecommendationIntention.GATHERING -> "Gathering"
    }
}

/**
 * Labels the multi-select shopping follow-up, whose question type is SHOPPING.
 */
fun RecommendationShoppings.formattedText(): String {
    return when (this) {
        RecommendationShoppings.LUXURY -> "Luxury"
        RecommendationShoppings.KIDS -> "Kids"
        RecommendationShoppings.BABY -> "Baby"
        RecommendationShoppings.CLOTHING -> "Clothing"
        RecommendationShoppings.SHOES -> "Shoes"
        RecommendationShoppings.HOME_AND_LIVING -> "Home & Living"
        RecommendationShoppings.ACCESSORIES -> "Accessories"
        RecommendationShoppings.GADGETS -> "Gadgets"
        // The label is the plural "Groceries", while the value stays "GROCERY".
        RecommendationShoppings.GROCERY -> "Groceries"
        RecommendationShoppings.SURPRISE_ME -> "Surprise me"
    }
}

/**
 * The when must name all six constants to compile. So WHEEL_CHAIR_ACCESSIBILITY, STROLLER and NONE
 * have labels here even though the dining follow-up in this file lists only HALAL, VEGETARIAN and
 * VEGAN.
 */
fun RecommendationOther.formattedText(): String {
    return when (this) {
        RecommendationOther.HALAL -> "Halal"
        RecommendationOther.VEGETARIAN -> "Vegetarian"
        RecommendationOther.VEGAN -> "Vegan"
        RecommendationOther.WHEEL_CHAIR_ACCESSIBILITY -> "Wheel chair accessibility"
        RecommendationOther.STROLLER -> "Stroller"
        RecommendationOther.NONE -> "None"
    }
}
