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
 * choice together with its question type. A nextQuestion hangs a follow-up off one option; only
 * SHOPPING and DINING have one. The dining follow-up offers three of RecommendationOther's six
 * constants. The FAMILIES question has no text of its own.
 */
val recommendationQuestions: List<Section> = listOf(
    Section(
        questions = listOf(
            Question(
                text = "How much time do you have?",
                options = listOf(
                    Option(text = RecommendationDuration.A_FULL_DAY.formattedText(), value = RecommendationDuration.A_FULL_DAY.name),
                    Option(text = RecommendationDuration.HALF_A_DAY.formattedText(), value = RecommendationDuration.HALF_A_DAY.name),
                    Option(text = RecommendationDuration.A_FEW_HOURS.formattedText(), value = RecommendationDuration.A_FEW_HOURS.name),
                    Option(text = RecommendationDuration.MORNING.formattedText(), value = RecommendationDuration.MORNING.name),
                    Option(text = RecommendationDuration.AFTERNOON.formattedText(), value = RecommendationDuration.AFTERNOON.name),
                    Option(text = RecommendationDuration.EVENING.formattedText(), value = RecommendationDuration.EVENING.name),
                    Option(text = RecommendationDuration.SURPRISE_ME.formattedText(), value = RecommendationDuration.SURPRISE_ME.name),
                ),
                type = QuestionType.DURATION,
                isMultipleChoice = false
            ),
            Question(
                text = "And when are you going?",
                options = listOf(
                    Option(text = RecommendationWhen.TODAY.formattedText(), value = RecommendationWhen.TODAY.name),
                    Option(text = RecommendationWhen.TOMORROW.formattedText(), value = RecommendationWhen.TOMORROW.name),
                    Option(text = RecommendationWhen.THIS_WEEKEND.formattedText(), value = RecommendationWhen.THIS_WEEKEND.name),
                    Option(text = RecommendationWhen.SURPRISE_ME.formattedText(), value = RecommendationWhen.SURPRISE_ME.name),
                ),
                type = QuestionType.WHEN,
                isMultipleChoice = false
            )
        )
    ),

    Section(
        questions = listOf(
            Question(
                text = "Great, who’s going?",
                options = listOf(
                    Option(text = RecommendationWho.FRIENDS.formattedText(), value = RecommendationWho.FRIENDS.name),
                    Option(text = RecommendationWho.COLLEAGUES.formattedText(), value = RecommendationWho.COLLEAGUES.name),
                    Option(text = RecommendationWho.FAMILY.formattedText(), value = RecommendationWho.FAMILY.name),
                    Option(text = RecommendationWho.COUPLE.formattedText(), value = RecommendationWho.COUPLE.name),
                    Option(text = RecommendationWho.JUST_ME.formattedText(), value = RecommendationWho.JUST_ME.name),
                    Option(text = RecommendationWho.TOURIST.formattedText(), value = RecommendationWho.TOURIST.name),
                ),
                type = QuestionType.WHO,
                isMultipleChoice = false
            ),

            Question(
                text = null,
                options = listOf(
                    Option(text = RecommendationFamilies.TEENS.formattedText(), value = RecommendationFamilies.TEENS.name),
                    Option(text = RecommendationFamilies.KIDS.formattedText(), value = RecommendationFamilies.KIDS.name),
                    Option(text = RecommendationFamilies.BABY.formattedText(), value = RecommendationFamilies.BABY.name),
                    Option(text = RecommendationFamilies.ELDERLY.formattedText(), value = RecommendationFamilies.ELDERLY.name),
                ),
                type = QuestionType.FAMILIES,
                isMultipleChoice = true
            ),
        )
    ),

    Section(
        questions = listOf(
            Question(
                text = "Which of these apply to your visit?",
                options = listOf(
                    Option(
                        text = RecommendationIntention.SHOPPING.formattedText(),
                        value = RecommendationIntention.SHOPPING.name,
                        nextQuestion = Question(
                            text = null,
                            options = listOf(
                                Option(text = RecommendationShoppings.LUXURY.formattedText(), value = RecommendationShoppings.LUXURY.name),
                                Option(text = RecommendationShoppings.KIDS.formattedText(), value = RecommendationShoppings.KIDS.name),
                                Option(text = RecommendationShoppings.BABY.formattedText(), value = RecommendationShoppings.BABY.name),
                                Option(text = RecommendationShoppings.CLOTHING.formattedText(), value = RecommendationShoppings.CLOTHING.name),
                                Option(text = RecommendationShoppings.SHOES.formattedText(), value = RecommendationShoppings.SHOES.name),
                                Option(text = RecommendationShoppings.HOME_AND_LIVING.formattedText(), value = RecommendationShoppings.HOME_AND_LIVING.name),
                                Option(text = RecommendationShoppings.ACCESSORIES.formattedText(), value = RecommendationShoppings.ACCESSORIES.name),
                                Option(text = RecommendationShoppings.GADGETS.formattedText(), value = RecommendationShoppings.GADGETS.name),
                                Option(text = RecommendationShoppings.GROCERY.formattedText(), value = RecommendationShoppings.GROCERY.name),
                                Option(text = RecommendationShoppings.SURPRISE_ME.formattedText(), value = RecommendationShoppings.SURPRISE_ME.name),
                            ),
                            type = QuestionType.SHOPPING,
                            isMultipleChoice = true
                        ),
                    ),

                    Option(
                        text = RecommendationIntention.DINING.formattedText(),
                        value = RecommendationIntention.DINING.name,
                        nextQuestion = Question(
                            text = null,
                            options = listOf(
                                Option(text = RecommendationOther.HALAL.formattedText(), value = RecommendationOther.HALAL.name),
                                Option(text = RecommendationOther.VEGETARIAN.formattedText(), value = RecommendationOther.VEGETARIAN.name),
                                Option(text = RecommendationOther.VEGAN.formattedText(), value = RecommendationOther.VEGAN.name),
                            ),
                            type = QuestionType.OTHER,
                            isMultipleChoice = true
                        ),
                    ),

                    Option(text = RecommendationIntention.ENTERTAINMENT.formattedText(), value = RecommendationIntention.ENTERTAINMENT.name),
                    Option(text = RecommendationIntention.RELAXING_AND_UNWIND.formattedText(), value = RecommendationIntention.RELAXING_AND_UNWIND.name),
                    Option(text = RecommendationIntention.GATHERING.formattedText(), value = RecommendationIntention.GATHERING.name),
                ),
                type = QuestionType.INTENTION,
                isMultipleChoice = true
            ),
        )
    )
)

/**
 * The when has no else branch, so it must cover every constant. Adding a RecommendationDuration
 * constant will not compile until it gets a label here.
 */
fun RecommendationDuration.formattedText(): String {
    return when (this) {
        RecommendationDuration.A_FULL_DAY -> "A full day"
        RecommendationDuration.HALF_A_DAY -> "Half a day"
        RecommendationDuration.A_FEW_HOURS -> "A few hours"
        RecommendationDuration.MORNING -> "Morning"
        RecommendationDuration.AFTERNOON -> "Afternoon"
        RecommendationDuration.EVENING -> "Evening"
        RecommendationDuration.SURPRISE_ME -> "Surprise me"
    }
}

/**
 * Same rule as the other formatters: a new RecommendationWhen constant needs a branch before this
 * compiles.
 */
fun RecommendationWhen.formattedText(): String {
    return when (this) {
        RecommendationWhen.TODAY -> "Today"
        RecommendationWhen.TOMORROW -> "Tomorrow"
        RecommendationWhen.THIS_WEEKEND -> "This weekend"
        RecommendationWhen.SURPRISE_ME -> "Surprise me"
    }
}

/**
 * A new RecommendationWho constant must get a branch here before this compiles.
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
 * These labels match the KIDS and BABY shopping labels. Both options submit the same value
 * strings, so only the question type tells them apart.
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
 * Labels may differ from constant names; only the label is shown, and the name is what gets
 * submitted.
 */
fun RecommendationIntention.formattedText(): String {
    return when (this) {
        RecommendationIntention.SHOPPING -> "Shopping"
        RecommendationIntention.DINING -> "Dining"
        RecommendationIntention.ENTERTAINMENT -> "Entertainment"
        // The submitted value is still RELAXING_AND_UNWIND, not this label.
        RecommendationIntention.RELAXING_AND_UNWIND -> "Relax & unwind"
        RecommendationIntention.GATHERING -> "Gathering"
    }
}

/**
 * A new shopping constant also has to be added to the SHOPPING follow-up list to be offered at
 * all. A branch here alone does not put it on screen.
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
        // The label is plural while the submitted value stays GROCERY.
        RecommendationShoppings.GROCERY -> "Groceries"
        RecommendationShoppings.SURPRISE_ME -> "Surprise me"
    }
}

/**
 * This covers all six constants, including those the dining follow-up does not list. The when
 * stays exhaustive either way.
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
