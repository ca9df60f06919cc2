/*
 * Generates random full names for display by picking entries from three fixed string arrays. The
 * constructor fills a male first-name array, a female first-name array and a surname array. Each
 * public getter draws a first name and then a surname through one shared helper, and every draw
 * uses the same random generator. No state changes after construction except the generator's
 * internal sequence, so any call order gives results of the same form.
 */
package edu.taldetor.ssel.multistage.client.control;

import java.util.Random;

/**
 * Holds no reference to the rest of the client. Callers only need an instance and one of the three
 * getters, and any getter can be called any number of times; a name can repeat across calls
 * because nothing records earlier picks.
 */
public class NameBank {

    /**
     * Builds all three arrays on every construction, so each NameBank carries its own copies. The
     * getters rely on every array being non-empty, which these literals guarantee.
     */
    public NameBank() {
        // Male first names. Draws are uniform over positions, not over distinct names, so an entry
        // that appears twice (such as "Felix") is twice as likely to be chosen as one that appears
        // once.
        maleNames = new String[]{ "Ray", "Fletcher", "Carlton", "Christopher", "Christian", "Foster", "Nathaniel", "Gabriel", "Ian", "Jim", "Jared", "Kyle", "Michael", "Dan", "Warren", "Pierce", "Quinten", "Nicholas", "Steve", "Jake", "Tony", "Victor", "Logan", "Xavier", "Charles", "Anthony", "Gordon", "Conroy", "Donald", "Quincey", "Armand", "Cameron", "Andrew", "Matthew", "Mark", "William", "Lee", "Rory", "Sinjin", "Johnathan", "Cole", "Jason", "Raphael", "Edison", "James", "Rolf", "Jed", "Ullysses", "Micah", "Bobby", "Subadai", "Eric", "Trent", "Klaus", "Sergei", "Martin", "Vincent", "Vance", "Kurt", "Cutter", "Lyle", "Alec", "Derek", "Doc", "Sean", "Adrian", "Kent", "David", "Ahmad", "Britt", "Scott", "Ceasar", "Lorenzo", "Duncan", "Seth", "Max", "Carter", "Luke", "Wes", "Rick", "Baxter", "Lionel", "Jack", "Reed", "Gunnar", "Cory", "Phillip", "Mason", "Darian", "Bryce", "Felix", "Roy", "Bill", "Aristotle", "Simon", "Wayne", "Dillon", "Dean", "Ace", "Bruce", "Ryan", "Clay", "Roger", "Soloman", "Arcturo", "Clint", "Wyatt", "Kirk", "Bo", "Drew", "Jackson", "Jefferson", "Adam", "Braden", "Mitch", "Nolan", "Cody", "Bartholemew", "Benjamin", "Devon", "Magnus", "Miles", "Sebastian", "Cristophe", "Dexter", "Shane", "Dante", "Dashiel", "Cyrus", "Roderick", "Dolph", "Brett", "Troy", "Colton", "Trevor", "Ross", "Ulrich", "Cliff", "Bjorn", "Malcolm", "Dale", "Lex", "Dell", "Felix", "Luther", "Leif", "Buck", "Glenn", "Damon", "Laslo", "Joel", "Robert", "Cruz", "Lance", "Lane", "Franklin", "Nikko", "Mac", "Guy", "Austin", "Sam", "Jonah", "Donatello", "Horatio", "Greg", "Rex", "Wade", "Marcus", "Paul", "Dmitri", "Carl", "Peter", "Sven", "Arthur", "Remy", "Alex", "Kirby", "Casey", "Fabien", "Edmund", "Salvatore", "Avery", "Oliver", "Dennis", "Colin", "Dirk", "Blake", "Webster", "Zachary", "Zedekiah", "Hayden", "Harlen", "Cordell", "Aidan", "Isaac", "Galvin", "Doyle", "Elric", "Marco", "Orson", "Vidal", "Galan", "Gareth", "Wulf", "Ansel", "Aubrey", "Vilmos", "Dustin", "Aaron", "Gil", "Malachi", "Lazarus", "Axel", "Linus", "Gary", "Wesley", "Darius", "Noah", "Dutch", "Carlos", "Brent", "Jeb", "Yale", "Angelo", "Billy", "Woody", "Reginald", "Norman", "Kevin", "Oscar", "Ephram", "Percival" };

        // Female first names. The same position-based weighting applies here, so names listed more
        // than once, such as "Valerie", "Alicia", "Daria" and "Deidra", come up proportionally
        // more often.
        femaleNames = new String[]{ "Alice", "Valerie", "Cassie", "Donna", "Gwendalyn", "Veronica", "Heather", "Jan", "Katherine", "Alison", "Alicia", "Ayala", "Kendra", "Cynthia", "Brittany", "Trisha", "Jacki", "Jean", "Dallas", "Diana", "Annette", "Dawn", "Jody", "Karen", "Violet", "Shannon", "Stephanie", "Kathleen", "Emily", "Tiffany", "Angela", "Christine", "Debbie", "Leia", "Sandy", "Marilyn", "Brenda", "Hayley", "Linda", "Anastasia", "Belinda", "Brooke", "Blair", "Jolene", "Callie", "Daria", "Sheryl", "Gillian", "Rebecca", "Valerie", "Victoria", "Jaqlyn", "Tess", "Dixie", "Monica", "Alicia", "Alyssa", "Liza", "Erica", "Charlene", "Darlene", "Marlene", "Vanessa", "Melody", "Kimberly", "Morgan", "Anna", "Jenniver", "Scarlet", "Tanya", "Alexis", "Megan", "Suzanne", "Angel", "Hope", "Amber", "Opal", "Lily", "Dana", "Kelly", "Eva", "Jetta", "Jenna", "Dusty", "Vicki", "Marsha", "Lynnette", "Janette", "Jessie", "Camille", "Beverly", "Raven", "Penny", "Marina", "Crystal", "Marla", "Stacy", "Erin", "Selina", "Emma", "Robin", "Tara", "Gayle", "Cecilia", "Trina", "Reva", "Evelyn", "Della", "Delta", "Courtney", "Piper", "Phoebe", "Sabrina", "Aria", "Marta", "Deanna", "Brigitte", "Ariel", "Jasmine", "Renee", "Esmerelda", "Dahlia", "Lyrda", "Layla", "Maxine", "Niki", "Deidra", "Muriel", "Raquel", "Sheridan", "Daisy", "Kit", "Dolores", "Charity", "Elizabeth", "Lola", "Tina", "Felicia", "Aleta", "Jade", "Windy", "Misty", "Sara", "Zelda", "Veyda", "Amanda", "Danielle", "Naomi", "Mary", "Helena", "Darla", "Mandi", "Fiona", "Lorna", "Paige", "Sienna", "Tabitha", "Andrea", "Elaine", "Vivian", "Virginia", "Clara", "Shiela", "April", "Ashley", "Shelly", "Kirsten", "Arlene", "Tammy", "Tawny", "Candice", "Olivia", "Devra", "Raine", "Elka", "Danette", "Moira", "Miranda", "Vespa", "Brianna", "Cordelia", "Deidra", "Audrey", "Whitney", "Eloise", "Lois", "Carly", "Ophrah", "Josetta", "Rinna", "Sadie", "Talia", "Serephina", "Sheena", "Bethany", "Daphne", "Danita", "Zanna", "Lena", "Priscilla", "Regina", "Kira", "Elektra", "Lorelei", "Aurora", "Bianca", "Portia", "Amara", "Nadia", "Adrianna", "Adelle", "Jana", "Dinah", "Lita", "Alexandra", "Stella", "Natalie", "Mavis", "Manda", "Katya", "Jackie", "Robbie", "Luna", "Atalanta", "Calita", "Carla", "Gloria", "Joy", "Jocelyn", "Cady", "Denise", "Celeste", "Ophelia", "Daria", "Josephine"  };

        // Surnames shared by both genders. Some contain a space or an apostrophe ("Le Grande",
        // "St. George", "O'Rourke"), so a full name can hold more than one space. Code that splits
        // a generated name on spaces cannot assume exactly two parts. Entries listed twice, such
        // as "Scratch" and "Tusk", are again drawn twice as often.
        lastNames = new String[]{ "Adams", "LaFiama", "Swann", "Fairfax", "Darden", "Flynn", "O'Rourke", "Holiday", "Ingram", "Falcone", "Rose", "Hunter", "MacBride", "Antilles", "Noble", "Carter", "Saunders", "Templar", "Deckard", "Smythe", "Price", "Ward", "Grayson", "Blane", "Winters", "West", "Ladd", "Mercer", "Dixon", "Scuffling", "Sierra", "Eastman", "Steed", "Traeger", "Black", "Cavenaugh", "August", "Prentice", "Prichard", "Gelt", "Devereux", "Steele", "Stoker", "Baan", "Appolonaire", "Pallas", "Staubrich", "Athunderall", "Frontierre", "Hohenzollern", "Storm", "Roman", "Domenic", "Chapel", "Smade", "Forge", "Le Grande", "Endicott", "Royko", "Fortunato", "Dragon", "Kane", "Sable", "St. George", "Cassidy", "Pryde", "DeFoe", "Sagan", "Danvers", "Falkenberg", "Reed", "Reeves", "Temple", "Vallencourt", "Jacks", "Cooney", "Fokker", "Concordia", "Corvus", "Gilette", "Esolo", "DeFreeze", "Agincourt", "Fallon", "Reece", "Jones", "Ventura", "Brand", "Malone", "Youngblood", "Bledsoe", "Baines", "Wylie", "Gannon", "Castille", "Bannon", "Frisco", "Corrigan", "Kincaid", "McCoy", "Forest", "Sapian", "Evangeline", "McKay", "Fitzroyce", "Fantazian", "Lords", "Powers", "Augustine", "Lavery", "Quartermain", "Quinn", "Archer", "Dalton", "Bishop", "Farrel", "Gunn", "Durant", "Walker", "Tokarov", "Parish", "Gray", "Von Sing", "Singer", "Vega", "Braddock", "Austin", "Fairchild", "Hammond", "Dusk", "Westdelphia", "Marvel", "Creed", "Gant", "Scully", "Locke", "Steivos", "Rifleman", "Cross", "Praetor", "Borego", "Slade", "Cisco", "De Soto", "Severyn", "Diego", "Castle", "Spartan", "Darkholme", "Cortez", "Lazar", "Shields", "Kovacs", "Devlin", "Dassault", "Gaston", "Travis", "Masters", "Katona", "Thorne", "Force", "Trellis", "Cage", "Stormavik", "Flagg", "Dyson", "Lawless", "Law", "Maturi", "Warrington", "Renault", "Saban", "Reno", "Corum", "Crocket", "Boone", "Aslan", "Ramsey", "Atkins", "Alt", "Courdtland", "Chandler", "Santos", "Petrovich", "Caerelon", "Sword", "Knight", "De Witt", "Summers", "Finn", "Boltagon", "Bolton", "Blackburn", "Masterson", "Fortis", "Dawson", "Tremain", "Guile", "Heller", "Rourke", "Eirhardt", "Lothair", "Ericson", "Proctor", "Crow", "Kestrel", "Kellog", "Voyt", "Peregrine", "Wilder", "Wylde", "Quest", "Keys", "Kennedy", "Veers", "Salinger", "Montgomery", "McGary", "Tyree", "Finnagan", "Starkey", "Starling", "Todd", "Beck", "Van Zandt", "Cutter", "Jessup", "Galant", "Darling", "Guillard", "Southern", "Pym", "Maddox", "Sixx", "Hex", "Vice", "Caprice", "Gauntlet", "Galloway", "Jenimen", "Valerus", "Tyco", "Raleigh", "Faulkner", "Potomac", "Driestat", "English", "La Fleur", "Wolff", "Cable", "Blaze", "Prophet", "Drake", "Mendoza", "Halsey", "Cabot", "Halifaxr", "Killroy", "Lee", "Cadre", "Addison", "Tolliver", "Aguillar", "Hawkins", "Daryk", "Scratch", "Fletcher", "Scratch", "Malis", "Tusk", "Tusk", "Oberon", "Exedore", "Swonica", "Forrestal", "Davitch", "Lichter", "Rook", "Prince", "Zoltan", "Battaglia", "Griffin", "Remington", "Case", "Spears", "Berlinetta", "Winger", "Hauser", "Bryant", "Aragon", "Volker", "Stang", "Adrik", "Callosus", "Ferris", "Teagues", "Vaughn", "Donato", "Merek", "Taurian", "Alcuin", "Warrick", "Nevada", "Lorimar", "Hadrian", "Mars", "Arlyss", "Tyre", "Justus", "Titus", "Atreides", "Adronicus", "Killian", "Kelvin", "Judd", "Kimball", "Fulcrum", "Martel", "Signa", "Arcadia", "Dea Roma", "Brek", "Doyle", "Bourne", "Dominico", "Harmon", "Aurelian", "Argus", "Sarlic", "Adolphus", "Haywood", "Calabro", "Jameson", "Parker", "Indigo", "Blue", "Skelton", "Moore", "Santanna", "Blessing", "Stevenson", "Yarborough", "Smith", "Call", "Madson", "Boyd", "Howe", "Rambeau", "Gunton", "Farouk", "Spitzz", "Sykes", "McClain", "Dallas", "Leary", "Ryder", "Gage", "Brock", "Brax", "Braxton", "Garyon", "Wormwood", "Briarwood", "Aguilera", "Tannen", "Celeste" };
    }
    
    /**
     * Picks a uniformly random index in 0 to names.length - 1 and returns that entry. For example,
     * with a three-element array, nextInt(3) yields 0, 1 or 2. An empty array would make nextInt
     * throw IllegalArgumentException, so every array passed in must have at least one element.
     */
    private String getName(String[] names) {
        return names[moreRandom.nextInt(names.length)];
    }
    
    /**
     * Joins an independently drawn first name and surname with one space. Because the two draws
     * are separate, any first name can pair with any surname. The first-name draw happens before
     * the surname draw, so both consume the shared generator in that order.
     */
    public String getMaleName() {
        return getName(maleNames) + " " + getName(lastNames);
    }
    
    /**
     * Works exactly like getMaleName but draws the first name from the female array; the surname
     * array is the same one.
     */
    public String getFemaleName() {
        return getName(femaleNames) + " " + getName(lastNames);
    }
    
    /**
     * Chooses the gender with a fair coin flip before any name is drawn, so male and female
     * results each occur about half the time whatever the array lengths. A given female first
     * name's chance is then one half divided by the female array's length, and the same holds for
     * male names with the male array's length.
     */
    public String getRandomName() {
        if (moreRandom.nextBoolean())
            return getMaleName();
        
        return getFemaleName();
    }
    
    /**
     * A single generator serves every draw on this instance, so successive calls continue one
     * pseudo-random sequence rather than restarting it.
     */
    private Random moreRandom = new Random();
    
    /**
     * Assigned once in the constructor and only read afterwards by getName through the getters.
     */
    private String[] maleNames;
    private String[] femaleNames;
    private String[] lastNames; 

    
}
